/*
 * Builds a list of candidate titles for a TMDB id, fetches dub variants for the given season and
 * episode, and publishes them to the view model's dub variants state. The result is dropped when
 * the view model's dubFetchKey no longer equals this job's requestKey.
 */
package app.core

import norrarix.ott.presentation.tv.player.TvPlayerViewModel

/**
 * Background coroutine that fetches netnaija dub variants and writes them
 * to [TvPlayerViewModel._dubVariants] only if the fetch key still matches.
 */
class FetchDubVariantsJob(
    private val mediaType: String,
    private val viewModel: TvPlayerViewModel,
    private val tmdbId: Int,
    private val fallbackTitle: String,
    private val season: Int,
    private val episode: Int,
    private val requestKey: String,
) {
    suspend fun run() {
            // Look up the title on TMDB; any failure leaves it null.
            val localTitle = try {
                if (mediaType == "tv") viewModel.tmdbApi.getTvDetail(tmdbId).name
                else viewModel.tmdbApi.getMovieDetail(tmdbId).title
            } catch (e: Exception) {
                null
            }
            // Blank titles are removed and duplicates collapsed, with the fallback first. For
            // example, fallback "Heat" and TMDB "Heat" give ["Heat"], and two blank titles give an
            // empty list.
            val titleCandidates = listOfNotNull(fallbackTitle.takeIf { it.isNotBlank() }, localTitle?.takeIf { it.isNotBlank() }).distinct()
            val variants = viewModel.engine.fetchNetnaijaDubVariants(titleCandidates, season, episode, tmdbId = tmdbId)
            if (viewModel.dubFetchKey == requestKey) viewModel._dubVariants.value = variants
    }
}
