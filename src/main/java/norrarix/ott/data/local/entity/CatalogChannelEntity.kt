/*
 * Holds one catalog channel row as an immutable value in which every field is required and none
 * may be null.
 */
package norrarix.ott.data.local.entity

/**
 * Generated equality compares all twelve fields.
 */
data class CatalogChannelEntity(
    val backendId: String,
    val id: String,
    val packageId: String,
    val name: String,
    val logoUrl: String,
    val m3u8Url: String,
    val streamKey: String,
    val category: String,
    val channelNumber: Int,
    val sortOrder: Int,
    val isActive: Boolean,
    val updatedAt: String,
)
