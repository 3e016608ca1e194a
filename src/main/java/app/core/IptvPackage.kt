package app.core

/** A live TV package (group of channels) as shown on the live TV screen. */
data class IptvPackage(
    val id: String,
    val name: String,
    val logoUrl: String? = null,
)
