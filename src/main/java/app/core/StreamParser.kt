package app.core

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.time.OffsetDateTime
import java.time.format.DateTimeParseException

/**
 * Reads the live events site set in live_events_base_url: its home page lists one event card a
 * match, and each match page embeds the players that carry the stream.
 *
 * An event card is an `<article class="event-card" ...>` whose attributes hold the timing and
 * ranking (data-start, data-end, data-status, data-pinned, data-featured, data-featured-order,
 * data-priority-live) and the match link (data-href, ending in the match id); inside are the
 * league name (class "league-name") and two teams, home first, each
 * `<div class="team" data-name="..."><img src="logo">`.
 */
object StreamParser {

    private const val USER_AGENT =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
    private const val MAX_PAGE_CHARS = 5_242_880

    private val ATTR = RegexOption.IGNORE_CASE

    /** Group 1: the card's attributes; group 2: its inner markup. */
    val eventCardPattern = Regex(
        """<article\b([^>]*\bclass\s*=\s*"[^"]*\bevent-card\b[^"]*"[^>]*)>(.*?)</article>""",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
    )
    val startTimePattern = Regex("""\bdata-start\s*=\s*"([^"]*)"""", ATTR)
    val endTimePattern = Regex("""\bdata-end\s*=\s*"([^"]*)"""", ATTR)
    val apiStatusPattern = Regex("""\bdata-status\s*=\s*"([^"]*)"""", ATTR)

    /** Group 1: the match page link; group 2: the match id, its last path segment. */
    val matchLinkPattern = Regex("""\bdata-href\s*=\s*"([^"]*?/([^"/?#]+)/?(?:[?#][^"]*)?)"""", ATTR)
    val pinnedPattern = Regex("""\bdata-pinned\s*=\s*"([^"]*)"""", ATTR)
    val featuredPattern = Regex("""\bdata-featured\s*=\s*"([^"]*)"""", ATTR)
    val featuredOrderPattern = Regex("""\bdata-featured-order\s*=\s*"([^"]*)"""", ATTR)
    val priorityLivePattern = Regex("""\bdata-priority-live\s*=\s*"([^"]*)"""", ATTR)

    val leagueNamePattern = Regex("""class\s*=\s*"[^"]*\bleague-name\b[^"]*"[^>]*>([^<]*)<""", ATTR)

    /** One match a team. Group 1: the team's name (data-name); group 2: its logo URL. */
    val teamPattern = Regex(
        """<div\b[^>]*\bclass\s*=\s*"[^"]*\bteam\b[^"]*"[^>]*\bdata-name\s*=\s*"([^"]*)"[^>]*>\s*(?:<img\b[^>]*?\bsrc\s*=\s*"([^"]*)")?""",
        RegexOption.IGNORE_CASE,
    )

    /** Group 1: a player page or stream embedded in a match page. */
    val streamLinkPattern = Regex(
        """<iframe\b[^>]*?\bsrc\s*=\s*["']([^"']+)["']""",
        RegexOption.IGNORE_CASE,
    )

    /** Direct streams written into a page: HLS playlists and MP4 files, quoted or bare. */
    private val directStreamPattern = Regex(
        """((?:https?:)?//[^\s"'<>\\]+?\.(?:m3u8|mp4)(?:\?[^\s"'<>\\]*)?)""",
        RegexOption.IGNORE_CASE,
    )

    /** The site's origin, without a trailing slash; blank when no site is set. */
    fun getBaseUrl(): String =
        AppConfig.preferences.getString("live_events_base_url").trim().trimEnd('/')

    /** ISO-8601 with offset, or epoch seconds/milliseconds; null when absent or unreadable. */
    fun parseDateToMillis(value: String?): Long? {
        val text = value?.trim().orEmpty()
        if (text.isEmpty()) return null
        text.toLongOrNull()?.let { return if (it < 100_000_000_000L) it * 1000 else it }
        return try {
            OffsetDateTime.parse(text.replace(' ', 'T')).toInstant().toEpochMilli()
        } catch (e: DateTimeParseException) {
            null
        }
    }

    /** [url] made absolute against [base]; "//host/x" takes https. */
    fun resolveUrl(url: String, base: String?): String {
        val u = url.trim()
        if (u.startsWith("http://", true) || u.startsWith("https://", true)) return u
        if (u.startsWith("//")) return "https:$u"
        if (base.isNullOrBlank()) return u
        return runCatching { URI(base).resolve(u).toString() }.getOrDefault(u)
    }

    fun unescapeHtml(text: String): String {
        var out = text
            .replace("&quot;", "\"")
            .replace("&#39;", "'")
            .replace("&apos;", "'")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&nbsp;", " ")
        out = Regex("&#(x?)([0-9a-fA-F]+);").replace(out) { m ->
            val code = m.groupValues[2].toIntOrNull(if (m.groupValues[1].isEmpty()) 10 else 16)
            if (code == null) m.value else String(Character.toChars(code))
        }
        // Last, so "&amp;lt;" stays "&lt;".
        return out.replace("&amp;", "&")
    }

    /** The page's HTML, read with [referer] sent; null on a non-2xx answer or any failure. */
    fun fetchPage(url: String, referer: String?): String? {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = true
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.setRequestProperty("User-Agent", USER_AGENT)
            connection.setRequestProperty("Accept", "text/html,application/xhtml+xml")
            if (!referer.isNullOrBlank()) connection.setRequestProperty("Referer", referer)
            if (connection.responseCode !in 200..299) return null
            val builder = StringBuilder()
            BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8)).use { reader ->
                val buffer = CharArray(16_384)
                while (builder.length < MAX_PAGE_CHARS) {
                    val read = reader.read(buffer)
                    if (read < 0) break
                    builder.append(buffer, 0, read)
                }
            }
            builder.toString()
        } catch (e: Exception) {
            null
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * The [index]th stream written directly into [html] (0 the first), as played from
     * [pageUrl]: the page is sent as referer and its origin as origin. Null when there is none.
     */
    fun parseStreamSource(index: Int, html: String, pageUrl: String): StreamLink? {
        val url = directStreamPattern.findAll(html.replace("\\/", "/"))
            .map { resolveUrl(it.groupValues[1], pageUrl) }
            .distinct()
            .elementAtOrNull(index) ?: return null
        return StreamLink(
            url = url,
            referer = pageUrl,
            origin = originOf(pageUrl),
            userAgent = USER_AGENT,
        )
    }

    private fun originOf(url: String): String? =
        runCatching { URI(url).let { if (it.host == null) null else "${it.scheme}://${it.rawAuthority}" } }.getOrNull()
}

/**
 * Resolves one player page found in the match page [pageUrl]: fetched with the match page as
 * referer, its first direct stream is the link. Null when the page can't be read or has none.
 */
internal fun resolveMatches(pageUrl: String, playerUrl: String): StreamLink? {
    val html = StreamParser.fetchPage(playerUrl, pageUrl) ?: return null
    return StreamParser.parseStreamSource(0, html, playerUrl)
}
