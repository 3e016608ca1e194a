package norrarix.ott.data.remote.dto

import com.google.gson.annotations.SerializedName
import norrarix.ott.domain.model.CastMember
import norrarix.ott.domain.model.Credits

data class CastDto(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("character") val character: String?,
    @SerializedName("profile_path") val profilePath: String?,
    @SerializedName("order") val order: Int?
) {
    /**
     * A null name or character becomes an empty string, while profilePath stays nullable. order is
     * used only for sorting and is not carried over.
     */
    fun toDomain(): CastMember = CastMember(
        id = id,
        name = name.orEmpty(),
        character = character.orEmpty(),
        profilePath = profilePath
    )
}

/** The "credits" part of a detail response (append_to_response=credits). */
data class CreditsDto(
    @SerializedName("cast") val cast: List<CastDto>? = null
) {
    /** Cast in billing order. */
    fun toDomain(): Credits =
        Credits(cast = cast.orEmpty().sortedBy { it.order ?: Int.MAX_VALUE }.map { it.toDomain() })
}

/** Body of movie/{id}/external_ids and tv/{id}/external_ids. */
data class ExternalIdsDto(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("imdb_id") val imdbId: String? = null,
    @SerializedName("tvdb_id") val tvdbId: Int? = null
)
