package norrarix.ott.data.remote.engine

import app.core.DubVariant
import norrarix.ott.data.remote.aflaam.VideoLink

/**
 * Outcome of an engine call: [Success] with its data, [Error] with a message for the user, or
 * [Loading] while a call is still under way.
 */
sealed class EngineResult<out T> {
    data class Success<out T>(val data: T) : EngineResult<T>()
    data class Error(val message: String) : EngineResult<Nothing>()
    data object Loading : EngineResult<Nothing>()
}

/** Links found for a title, with the engine ids they were found under. */
data class EngineVideoLinks(
    val links: List<VideoLink>,
    val mboxId: String?,
    val variantSubjectId: String?,
)

/** Streams of a movie with the mbox id they were found under and its dub variants. */
data class MovieSources(
    val links: List<VideoLink>,
    val mboxId: String?,
    val dubVariants: List<DubVariant>,
)
