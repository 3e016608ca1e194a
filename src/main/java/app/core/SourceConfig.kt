package app.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * The Prime A source: the site's API answers a TMDB id (and season/episode) with the embed page,
 * which [PlaylistFetcher] turns into HLS streams.
 */
class SourceConfig(
    val client: OkHttpClient,
    val baseUrl: String,
) : SourceProvider {

    override val name: String get() = "Prime A"

    override suspend fun fetchMovieLinks(params: EpisodeQuery): SourceResult =
        withContext(Dispatchers.IO) {
            PlaylistFetcher("$baseUrl/api/movie/${params.tmdbId}", this@SourceConfig).fetch(this)
        }

    override suspend fun fetchEpisodeLinks(params: EpisodeQuery): SourceResult {
        val season = params.season ?: return EmptyResult
        val episode = params.episode ?: return EmptyResult
        return withContext(Dispatchers.IO) {
            PlaylistFetcher("$baseUrl/api/tv/${params.tmdbId}/$season/$episode", this@SourceConfig).fetch(this)
        }
    }
}
