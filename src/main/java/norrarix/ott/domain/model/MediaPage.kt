package norrarix.ott.domain.model

/** A list of related titles (similar, recommendations) attached to a detail. */
data class MediaPage<T>(val results: List<T>)
