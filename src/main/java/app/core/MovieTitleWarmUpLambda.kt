/*
 * Suspend block that fetches the movie in en-US through viewModel.movieRepository. It keeps the
 * trimmed title only if it is not blank and does not end with titleSuffix. When a title is kept,
 * it warms up the Prime FHD provider with that title. It returns the kept title or null.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import norrarix.ott.presentation.details.MovieDetailViewModel

/**
 * Loads the English title of a movie and, if it is usable, warms up providers with it.
 */
class MovieTitleWarmUpLambda(
    val movieId: Int,
    val mediaType: String,
    val region: String,
    val titleSuffix: String,
    val viewModel: MovieDetailViewModel
) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? {
        val linkSourceName = try {
            viewModel.movieRepository.getMovieDetail(
                movieId,
                "en-US"
            ).getOrNull()?.title?.trim()?.takeIf {
                it.isNotBlank() && !it.endsWith(titleSuffix)
            }
        } catch (e: Exception) {
            // An Exception thrown by the fetch yields null, so no warm-up runs.
            null
        }
        linkSourceName?.let { name ->
            viewModel.warmUpMovieProviders(
                listOf("Prime FHD"),
                movieId,
                name,
                mediaType,
                region
            )
        }
        return linkSourceName
    }
}
