/*
 * Gson model of a channel source row, used by the catalogue fetch code.
 */
package norrarix.ott.data.catalog.remote

import com.google.gson.annotations.SerializedName

/**
 * When a column is absent from the JSON, its field keeps the default value. The header and DRM
 * fields stay null when the row has none. nestSources groups sources under their channel by
 * channelId.
 */
data class SupaChannelSource(
    val id: String = "",
    @SerializedName("channel_id") val channelId: String = "",
    val name: String = "",
    val url: String = "",
    @SerializedName("user_agent") val userAgent: String? = null,
    val referrer: String? = null,
    @SerializedName("drm_scheme") val drmScheme: String? = null,
    @SerializedName("drm_license_url") val drmLicenseUrl: String? = null,
    @SerializedName("is_active") val isActive: Boolean = true,
    @SerializedName("is_deleted") val isDeleted: Boolean = false,
    @SerializedName("sort_order") val sortOrder: Int = 0,
    @SerializedName("updated_at") val updatedAt: String = ""
)
