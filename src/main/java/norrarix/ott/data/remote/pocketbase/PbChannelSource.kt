package norrarix.ott.data.remote.pocketbase

import com.google.gson.annotations.SerializedName

// ── channel_sources ───────────────────────────────────────────────────────────
data class PbChannelSource(
    val id        : String  = "",
    @SerializedName("channel") val channelId : String = "",
    val name      : String  = "",
    val url       : String  = "",
    @SerializedName("user_agent")      val userAgent    : String? = null,
    val referrer  : String? = null,
    @SerializedName("drm_scheme")      val drmScheme    : String? = null,
    @SerializedName("drm_license_url") val drmLicenseUrl: String? = null,
    val active    : Boolean = true,
    @SerializedName("sort_order")      val sortOrder    : Int     = 0,
)
