/*
 * Looks up subtitle listings for a movie or a TV episode. getSubtitles first turns the TMDB id
 * into a bare IMDB number, then builds a search URL. It performs a blocking GET through one lazily
 * built OkHttp client, parses the JSON array with Gson and reorders the results. resolveImdbId
 * tries the movie detail endpoint first and falls back to fetchExternalIds.
 */
package norrarix.ott.data.remote.subtitles

import app.core.AppConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import norrarix.ott.data.remote.api.TmdbApiService

/**
 * Fetches subtitles from the OpenSubtitles REST API.
 *
 * The IMDB ID of the title is resolved through TMDB, then
 * /search/imdbid-{id} is queried, with episode-M/ and /season-N
 * path segments added for TV episodes.
 *
 * Errors are reported as a failed Result instead of being thrown.
 */
object OpenSubtitlesRepository {

    /**
     * A getter, so the preference is read again on each request and a changed value applies to the
     * next call; a blank value falls back to the default host.
     */
    private val BASE_URL: String get() = AppConfig.preferences.getString("opensubtitles_base_url").ifBlank { "https://rest.opensubtitles.org" }
    private const val OS_UA     = "norrarix.ott v1.0"
    private const val TAG       = "OpenSubtitles"

    private val gson = Gson()

    /**
     * Built on first use and shared by every request; the interceptor sets the same identifier in
     * both User-Agent and X-User-Agent.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val req = chain.request().newBuilder()
                    .header("User-Agent",          OS_UA)
                    .header("X-User-Agent",        OS_UA)
                    .build()
                chain.proceed(req)
            }
            .build()
    }

    /* ── Raw HTTP GET (runs on IO dispatcher) ───────────────────────────── */

    private fun fetchRaw(url: String): String? {
        // A non-2xx status, a missing body and an exception all yield null, so the caller reports
        // each of them as an empty response.
        return try {
            val request = Request.Builder()
                .url(url)
                .get()
                .build()
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            }
        } catch (e: Exception) {
            e.message
            null
        }
    }

    /* ── Public entry point ─────────────────────────────────────────────── */

    suspend fun getSubtitles(
        tmdbApiService: TmdbApiService,
        mediaType:      String,
        mediaId:        Int,
        season:         Int? = null,
        episode:        Int? = null
    ): Result<List<OpenSubtitle>> = withContext(Dispatchers.IO) {
        try {
            val imdbId = resolveImdbId(tmdbApiService, mediaType, mediaId) ?: return@withContext Result.failure(
                Exception("Could not resolve IMDB ID")
            )

            // Example: tv, season 2, episode 5, id 1234567 gives
            // BASE_URL/search/episode-5/imdbid-1234567/season-2; if season or episode is null,
            // neither segment is added.
            val url = buildString {
                append("$BASE_URL/search/")
                if (mediaType == "tv" && season != null && episode != null) {
                    append("episode-$episode/")
                }
                append("imdbid-$imdbId")
                if (mediaType == "tv" && season != null && episode != null) {
                    append("/season-$season")
                }
            }
            val body = fetchRaw(url) ?: return@withContext Result.failure(
                Exception("Empty response from OpenSubtitles")
            )

            val type = object : TypeToken<List<OpenSubtitle>>() {}.type
            // Gson returns null for an empty or "null" body; that becomes an empty list, so the
            // result is a success with no items.
            val subtitles: List<OpenSubtitle> = gson.fromJson(body, type) ?: emptyList()

            subtitles.size

            Result.success(sortSubtitles(subtitles))
        } catch (e: Exception) {
            e.message
            Result.failure(e)
        }
    }

    /* ── IMDB ID resolution ─────────────────────────────────────────────── */

    private suspend fun fetchExternalIds(
        api: TmdbApiService, mediaType: String, mediaId: Int
    ): String? {
        return try {
            val response = if (mediaType == "movie") api.getMovieExternalIds(mediaId)
                          else                       api.getTvExternalIds(mediaId)
            // The "tt" prefix is dropped and a blank value becomes null, so callers get the digits
            // or null.
            response.imdbId?.removePrefix("tt")?.trim()?.ifBlank { null }
        } catch (e: Exception) { e.message; null }
    }

    private suspend fun resolveImdbId(
        api: TmdbApiService, mediaType: String, mediaId: Int
    ): String? {
        return try {
            // Only movies try the detail endpoint, and TV ids go straight to external ids; if the
            // detail call throws, the catch still falls back to external ids.
            if (mediaType == "movie") {
                val detail = api.getMovieDetail(mediaId)
                val raw = detail.imdbId?.removePrefix("tt")?.trim()
                if (!raw.isNullOrBlank()) return raw
            }
            fetchExternalIds(api, mediaType, mediaId)
        } catch (e: Exception) { e.message; fetchExternalIds(api, mediaType, mediaId) }
    }

    /* ── Sorting ────────────────────────────────────────────────────────── */

    private fun sortSubtitles(subtitles: List<OpenSubtitle>): List<OpenSubtitle> {
        val deviceLang = Locale.getDefault().language.lowercase()
        // Ranks by language first (device language 4, ar 3, en 2, others 1), then by downloads,
        // then trusted before untrusted; with device language fr, a fr entry with 10 downloads
        // comes before an en entry with 1000.
        return subtitles.sortedWith(
            compareByDescending<OpenSubtitle> { sub ->
                val lang = sub.iso639.lowercase()
                when {
                    lang == deviceLang -> 4
                    lang == "ar"        -> 3
                    lang == "en"        -> 2
                    else                -> 1
                }
            }.thenByDescending { it.downloads }
             .thenByDescending { if (it.isTrusted) 1 else 0 }
        )
    }
}
