package app.core

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import norrarix.ott.data.remote.api.TmdbApiService

/**
 * Looks a movie or show up on TMDB for [TitleFetcher]: its title in one language and its release
 * date. A failed request gives null.
 */
class TmdbRequest(
    private val api: TmdbApiService,
    completion: Continuation<Any?>?,
) : suspend (Boolean, Int, String) -> TitleInfo? {

    override suspend fun invoke(isMovie: Boolean, id: Int, language: String): TitleInfo? = try {
        if (isMovie) {
            api.getMovieDetail(id, language).let { TitleInfo(it.title, it.releaseDate) }
        } else {
            api.getTvDetail(id, language).let { TitleInfo(it.name, it.firstAirDate) }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }
}
