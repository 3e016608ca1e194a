package norrarix.ott.domain.model

/**
 * Author metadata; [avatarPath] and [rating] may be absent.
 */
data class AuthorDetails(
    val name: String,
    val username: String,
    val avatarPath: String?,
    val rating: Double?
)
