package norrarix.ott.data.remote.sources.providers

import com.google.gson.annotations.SerializedName

/**
 * Response format:
 *   { "success": true, "provider": "...", "videos": [ {...} ] }
 */
data class EasyPlexMovieResponseDto(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("provider") val provider: String? = null,
    @SerializedName("videos") val videos: List<EasyPlexVideoDto>? = null
)
