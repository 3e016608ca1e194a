package norrarix.ott.data.remote.sources.providers

import com.google.gson.annotations.SerializedName

/**
 * A single video entry of an EasyPlex response.
 */
data class EasyPlexVideoDto(
    @SerializedName("server") val server: String? = null,
    @SerializedName("link") val link: String? = null,
    @SerializedName("header") val header: String? = null,       // optional headers
    @SerializedName("useragent") val useragent: String? = null,  // optional UA
    @SerializedName("lang") val lang: String? = null,
    @SerializedName("supported_hosts") val supportedHosts: Int = 0,
    @SerializedName("hls") val hls: Int = 0,
    @SerializedName("drm") val drm: Int = 0,
    @SerializedName("hd") val hd: Int = 0
)
