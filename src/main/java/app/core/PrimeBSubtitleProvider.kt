package app.core

import java.net.URLEncoder
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class PrimeBSubtitleProvider(
    internal val client: OkHttpClient,
    private val baseUrl: String,
    private val metadataSource: TitleFetcher?
) : SourceProvider {

    /**
     * Variants are tried in order, and only the first search hit is streamed. Later variants are
     * not tried even if that stream is empty. Returns an empty list when no variant matches.
     */
    override suspend fun fetchMovieSubtitles(query: EpisodeQuery): List<Subtitle> {
        val variants = collectTitleVariants(query)
        return withContext(Dispatchers.IO) {
            for (title in variants) {
                val link = searchSubtitle(title, query, isSeries = false) ?: continue
                return@withContext fetchStream(link, query)
            }
            emptyList()
        }
    }

    override suspend fun fetchEpisodeSubtitles(query: EpisodeQuery): List<Subtitle> {
        val variants = collectTitleVariants(query)
        return withContext(Dispatchers.IO) {
            for (title in variants) {
                val link = searchSubtitle(title, query, isSeries = true) ?: continue
                return@withContext fetchStream(link, query)
            }
            emptyList()
        }
    }

    private fun searchSubtitle(title: String, query: EpisodeQuery, isSeries: Boolean): WatchLink? {
        val keywords = URLEncoder.encode(
            if (isSeries) {
                "$title \u0627\u0644\u0645\u0648\u0633\u0645 ${query.season} \u0627\u0644\u062d\u0644\u0642\u0629 ${query.episode}"
            } else {
                title
            },
            "UTF-8"
        )
        val searchUrl = "$baseUrl/search.php?keywords=$keywords"
        val request = Request.Builder()
            .url(searchUrl)
            .header(
                "User-Agent",
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
            )
            .header("Referer", "$baseUrl/")
            .build()
        // A missing body counts as no match. The use block closes the response either way.
        val html = client.newCall(request).execute().use { it.body?.string() } ?: return null
        val matches = watchLinkRegex.findAll(html).toList()
        if (matches.isEmpty()) return null
        val titleWords = normalizeTitle(title).split(" ").filter { it.length > 1 }
        val year = if (isSeries) null else query.year?.toString()
        for (match in matches) {
            val vid = match.groupValues[1]
            val linkTitle = match.groupValues[2].lowercase()
            // Up to 250 characters on each side of the link, clamped to the page bounds, are used
            // to classify the entry.
            val context = html.substring(
                max(0, match.range.first - 250),
                min(html.length, match.range.last + 250)
            ).lowercase()
            // Text around the link that mentions an episode or season marks it as a series entry
            val looksLikeEpisode = context.contains("\u062d\u0644\u0642\u0629") ||
                context.contains("\u0645\u0648\u0633\u0645") ||
                context.contains("episode") ||
                context.contains("season")
            // A movie search skips entries that look like series, and a series search skips
            // entries that don't.
            if (isSeries != looksLikeEpisode) continue
            val paddedTitle = " ${normalizeTitle(linkTitle)} "
            // Every search word longer than one character must appear as a whole word in the link
            // title. The padding spaces let the first and last words match. A title with no such
            // words matches nothing.
            if (titleWords.isEmpty() || !titleWords.all { paddedTitle.contains(" $it ") }) continue
            // For a movie with a known year, the first 19xx or 20xx year in the link title must
            // equal it. A link title with no year is skipped.
            if (year != null && yearRegex.find(linkTitle)?.value != year) continue
            return WatchLink(vid, searchUrl)
        }
        return null
    }

    private suspend fun collectTitleVariants(query: EpisodeQuery): List<String> {
        val source = metadataSource ?: return listOf(query.title)
        val titles = source.fetchTitles(query, arrayOf("en-US")) ?: return listOf(query.title)
        // The first fetched title moves to the end, so the other titles are tried first.
        // Duplicates by titleKey keep their first occurrence. The list must not be empty.
        return (titles.drop(1) + titles.first()).distinctBy { titleKey(it) }
    }

    companion object {
        private val watchLinkRegex = Regex("watch\\.php\\?vid=([a-zA-Z0-9_]+)\"[^>]*?title=[\"']([^\"']+)[\"']")
        private val yearRegex = Regex("\\b(19|20)\\d{2}\\b")
        private val iframeRegex = Regex("<iframe[^>]*?src=[\"']((?:https?:)?//[^\"']+)[\"']", RegexOption.IGNORE_CASE)
        private val m3u8Regex = Regex("file\\s*:\\s*[\"'](https?://[^\"']+\\.m3u8[^\"']*)[\"']", RegexOption.IGNORE_CASE)

        /**
         * Example: "Spider-Man: No Way Home" becomes "spider man no way home".
         */
        fun normalizeTitle(s: String): String =
            s.lowercase().replace(Regex("[^\\p{L}\\p{N} ]"), " ").replace(Regex("\\s+"), " ").trim()

    }

    override val name: String get() = "Prime B (AR Sub)"
}
