/*
 * Finds the first playable stream for one episode by trying named sources in a fixed order,
 * leaving out any names the caller excludes. If no source plays, it returns a FetchComingSoon
 * result that carries a localized message instead of null.
 */
package app.core

import norrarix.ott.R
import norrarix.ott.data.remote.engine.EngineRepository

internal class FirstPlayableStreamLambda(
    private val mediaId: Int,
    private val mediaTitle: String,
    private val seasonNumber: Int,
    private val episodeNumber: Int,
    private val year: Int?,
    private val repository: EngineRepository,
    private val excludedNames: Set<String>
) {
    suspend operator fun invoke(): Any {
        val orderedDefaults = listOf(
            "Prime A",
            "Prime 4K",
            "Prime AR Sub",
            "Prime 4U",
            "Prime B (AR Sub)",
            "Prime FR Dub",
            "French Dub",
            "Prime 4K",
            "Prime C"
        )

        // The filter keeps the list order, so sources are still tried in the order given above.
        val sourceNames = orderedDefaults.filter { it != "Prime FHD" && it !in excludedNames }
        // The query carries mediaId as its tmdbId and no imdbId.
        val request = EpisodeQuery(
            tmdbId = mediaId,
            imdbId = null,
            title = mediaTitle,
            year = year,
            season = seasonNumber,
            episode = episodeNumber
        )

        val fresh = repository.firstPlayableInOrder(sourceNames, StreamPredicate(repository, request))
        // The return type is Any because the result is either the stream that was found or this
        // fallback state.
        return fresh ?: run {
            val noExtraLinks = AppContextHolder.instance.getString(R.string.engine_no_extra_links)
            StreamState.Result.FetchComingSoon(noExtraLinks)
        }
    }
}
