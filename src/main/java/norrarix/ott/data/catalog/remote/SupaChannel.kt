package norrarix.ott.data.catalog.remote

import com.google.gson.annotations.SerializedName

/** A `channels` row; [sources] is filled when the channel's sources are read along with it. */
data class SupaChannel(
    val id: String = "",
    @SerializedName("package_id") val packageId: String = "",
    val name: String = "",
    @SerializedName("logo_url") val logoUrl: String? = "",
    @SerializedName("m3u8_url") val m3u8Url: String? = "",
    @SerializedName("stream_key") val streamKey: String? = "",
    val category: String? = "",
    @SerializedName("channel_number") val channelNumber: Int = 0,
    @SerializedName("is_active") val isActive: Boolean = true,
    @SerializedName("is_deleted") val isDeleted: Boolean = false,
    @SerializedName("sort_order") val sortOrder: Int = 0,
    @SerializedName("updated_at") val updatedAt: String = "",
    @SerializedName("channel_sources") val sources: List<SupaChannelSource> = emptyList()
)
