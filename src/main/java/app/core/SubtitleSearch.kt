/*
 * Looks up a title on a streaming source's search endpoint and returns the URL of the best
 * matching result. The trimmed query is URL-encoded onto the source's base URL and sent as a
 * request built with Request.Builder, carrying browser-style and XHR headers. The JSON array response is
 * scanned once: an exact match of normalized titles wins at once. Otherwise the first series and
 * the first non-series result that pass the StringsKt.e test are remembered, with the series
 * result preferred.
 */
package app.core

import java.net.URLEncoder
import org.json.JSONArray
import okhttp3.Request

/**
 * The source supplies the base URL, the client, title normalization and link resolution used
 * during the search.
 */
class SubtitleSearch(
    val query: String,
    val source: StreamSearchSource
) {

    /**
     * Returns null for a blank query, an unsuccessful or empty response, a response with no
     * matching item, or any thrown error.
     */
    suspend fun search(): String? {
        val trimmedQuery = query.trim()
        if (trimmedQuery.isEmpty()) return null

        // Builds base URL + "/api/search.php?q=" + the UTF-8 encoded query, so spaces and other
        // special characters in the title are encoded.
        val searchUrl = StringUtils.concatThree(
            source.baseUrl,
            "/api/search.php?q=",
            URLEncoder.encode(trimmedQuery, "UTF-8")
        )

        // The Referer is the base URL with a trailing slash, and the Accept header asks for JSON.
        val request = Request.Builder()
            .url(searchUrl)
            .get()
            .header(
                "User-Agent",
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
            )
            .header("Accept", "application/json, text/javascript, */*; q=0.01")
            .header("X-Requested-With", "XMLHttpRequest")
            .header("Referer", source.baseUrl + "/")
            .build()

        // Any Throwable from the request, the body or the JSON parsing ends the search with null;
        // use closes the response either way.
        return try {
            source.client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@use null

                // A missing body yields null before any parsing is tried.
                val body = response.body?.string() ?: return@use null
                val results = JSONArray(body)
                // Query and titles pass through the same normalizeTitle, so they are compared in
                // one form.
                val normalizedQuery = source.normalizeText(trimmedQuery)

                var firstNonSeriesUrl: String? = null
                var firstSeriesUrl: String? = null

                for (i in 0 until results.length()) {
                    val item = results.optJSONObject(i) ?: continue
                    val title = item.optString("title").trim()
                    val rawHref = item.optString("href").trim()
                    val type = item.optString("type").trim()

                    if (title.isEmpty() || rawHref.isEmpty()) continue

                    val resolvedUrl = source.resolveUrl(rawHref) ?: continue
                    val normalizedTitle = source.normalizeText(title)
                    // The first exact match returns at once, even if an earlier item was already
                    // kept as a partial match.
                    if (normalizedTitle == normalizedQuery) {
                        return@use resolvedUrl
                    }

                    // Only items where StringsKt.e holds for the normalized titles in either order
                    // are kept as fallbacks.
                    if (normalizedTitle.contains(normalizedQuery) || normalizedQuery.contains(normalizedTitle)) {
                        // An item counts as a series when its type equals the escaped literal or
                        // StringsKt.k holds for the type and "series".
                        val isSeries =
                            type == "\u0645\u0633\u0644\u0633\u0644" || type.equals("series", ignoreCase = true)

                        // Only the first candidate of each kind is kept, so later partial matches
                        // never replace it.
                        if (isSeries) {
                            if (firstSeriesUrl == null) firstSeriesUrl = resolvedUrl
                        } else {
                            if (firstNonSeriesUrl == null) firstNonSeriesUrl = resolvedUrl
                        }
                    }
                }

                // A series candidate beats a non-series one regardless of order in the results;
                // with neither, the result is null.
                firstSeriesUrl ?: firstNonSeriesUrl
            }
        } catch (e: Throwable) {
            null
        }
    }
}
