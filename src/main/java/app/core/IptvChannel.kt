package app.core

/**
 * A live TV channel as shown and played on the live TV screen. [streamUrl] is blank while the
 * channel's sources are still being resolved.
 */
data class IptvChannel(
    val id: String,
    val packageId: String,
    val name: String,
    val streamUrl: String = "",
    val logoUrl: String? = null,
    val country: String? = null,
    val category: String? = null,
    val userAgent: String? = null,
    val referer: String? = null,
    val origin: String? = null,
    val cookie: String? = null,
    val sources: List<ChannelSource> = emptyList(),
) {
    /** Key of the item in lazy lists. */
    val key: String get() = id
}
