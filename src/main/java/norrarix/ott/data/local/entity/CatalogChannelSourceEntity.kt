/*
 * Holds one catalog source row as an immutable value; only userAgent, referrer, drmScheme and
 * drmLicenseUrl may be null.
 */
package norrarix.ott.data.local.entity

data class CatalogChannelSourceEntity(
    val backendId: String,
    val id: String,
    val channelId: String,
    val name: String,
    val url: String,
    val userAgent: String?,
    val referrer: String?,
    val drmScheme: String?,
    val drmLicenseUrl: String?,
    val sortOrder: Int,
    val isActive: Boolean,
    val updatedAt: String,
)
