package app.core

/** A live TV package (group of channels) as shown on the live TV screen. */
data class IptvPackage(
    val id: String,
    val name: String,
    val logoUrl: String? = null,
) {
    /** Key of the item in lazy lists. */
    val key: String get() = id
}
