/*
 * Looks up titles and release dates of movies and shows through the injected fetchInfo. Each
 * TitleInfo is cached by kind, id and language, so repeat lookups skip the call. fetchTitles hands
 * its work to CollectDistinctStrings inside a coroutineScope.
 */
package app.core

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

class TitleFetcher(
    private val fetchInfo: suspend (Boolean, Int, String) -> TitleInfo?,
) {
    private val cache = ConcurrentHashMap<String, TitleInfo>()

    suspend fun fetchTitles(query: EpisodeQuery, languages: Array<String>): List<String> {
        return coroutineScope {
            CollectDistinctStrings(languages, query, this@TitleFetcher).invoke(this)
        }
    }

    private suspend fun fetchCached(isMovie: Boolean, id: Int, language: String): TitleInfo? {
        if (id <= 0) return null
        // For example, a movie with id 603 in "en-US" uses the key "m:603:en-US", and shows use
        // "t" in place of "m".
        val key = "${if (isMovie) "m" else "t"}:$id:$language"
        cache[key]?.let { return it }
        // A null result or an 8-second timeout returns null without caching, so the next call
        // tries again.
        val info = withTimeoutOrNull(8_000) { fetchInfo(isMovie, id, language) } ?: return null
        cache[key] = info
        return info
    }

    suspend fun fetchTitle(query: EpisodeQuery, language: String): String? {
        // A query without a season counts as a movie, and a blank title gives null.
        val info = fetchCached(query.season == null, query.tmdbId, language) ?: return null
        return info.title?.trim()?.takeIf { it.isNotBlank() }
    }

    suspend fun fetchReleaseDate(isMovie: Boolean, id: Int): String? {
        val info = fetchCached(isMovie, id, "en-US") ?: return null
        // The lookup is always in en-US, and the date must match yyyy-mm-dd in full or the result
        // is null.
        return info.releaseDate?.trim()?.takeIf { DATE_PATTERN.matches(it) }
    }

    companion object {
        private val DATE_PATTERN = Regex("\\d{4}-\\d{2}-\\d{2}")
        val COMBINING_MARKS = Regex("\\p{Mn}+")
        val NON_ALPHANUMERIC = Regex("[^\\p{L}\\p{N}]+")
    }
}

/** Comparison key of a title: accents and punctuation dropped, lower case, e.g. "Amélie!" -> "amelie". */
internal fun normalizeKey(title: String): String =
    java.text.Normalizer.normalize(title, java.text.Normalizer.Form.NFD)
        .replace(TitleFetcher.COMBINING_MARKS, "")
        .replace(TitleFetcher.NON_ALPHANUMERIC, "")
        .lowercase()
