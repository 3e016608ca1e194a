/*
 * Loads a day's matches from the ysscores list endpoint and turns them into app items, with
 * channel and commentator data filled in afterwards. A lazily built HTTP client with fixed headers
 * serves every request through fetchWithRetry. List JSON is parsed with Gson, and toMatchItem maps
 * it into YsMatchItem values with GMT times and image URLs. enrichChannels then patches items
 * whose channel is still the localized unknown text, first from ChannelCache and then by fetching
 * details per match, and reports snapshots through a callback. A separate, lighter path builds
 * NotifiableMatch rows for background polling and wraps its failures in Result.
 */
package norrarix.ott.presentation.events

import android.content.SharedPreferences

import com.google.gson.Gson

import java.io.IOException
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import norrarix.ott.R

import app.core.AppConfig
import app.core.AppContextHolder
import app.core.toUserMessage

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Fetches matches from ysscores.com JSON API.
 *
 * Channel/commentator data is read from the list response when present;
 * otherwise it is enriched per match from the detail endpoint.
 */
object YsApiMatchesRepository {

    /**
     * Appended verbatim after the date segment of both list URLs, so the two fetch paths always
     * request the same filtered set.
     */
    private const val FILTER_SUFFIX = "/%5B%2299376%22,%22408340%22%5D/%5B%5D/%5B%228633%22%5D/D/180"
    /**
     * The image bases prefix the API's bare file names; a blank name yields an empty URL instead
     * of the bare base.
     */
    private val LEAGUE_IMG_BASE get() = AppConfig.preferences.getString("ysscores_img_url").ifBlank { "https://imgs.ysscores.com" } + "/championship/48"
    private const val TAG = "YsApiMatches"
    private val TEAM_IMG_BASE   get() = AppConfig.preferences.getString("ysscores_img_url").ifBlank { "https://imgs.ysscores.com" } + "/teams/64"

    /**
     * Built once on first use and shared by every request from this object; the builder calls and
     * the header interceptor are all applied before OM is constructed.
     */
    private val client: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(15L, TimeUnit.SECONDS)
        builder.readTimeout(20L, TimeUnit.SECONDS)
        // Every request asks for JSON and sends an OkHttp user agent.
        builder.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val realChain = chain
                val request = realChain.request().newBuilder()
                request.header("Accept", "application/json")
                request.header("User-Agent", "okhttp/4.12.0")
                return realChain.proceed(request.build())
            }
        })
        builder.build()
    }
    /**
     * One Gson instance is reused for the list parses in both getMatchesBasic and
     * getMatchesForNotifications.
     */
    internal val gson = Gson()

    /**
     * Lets kickoffInstant read API times as Riyadh wall-clock time, whatever the device's own zone
     * is.
     */
    private val KSA_TIME_ZONE: TimeZone = TimeZone.getTimeZone("Asia/Riyadh")

    /**
     * Read from resources on every access. The same text marks a missing channel or commentator,
     * and enrichChannels compares against it to decide which items still need data.
     */
    private val UNKNOWN: String
        get() = AppContextHolder.instance.getString(R.string.events_unknown)

    /** Executes a GET request, retrying once on an I/O failure. */
    private fun fetchWithRetry(url: String): Response {
        val builder = Request.Builder()
        builder.url(url)
        builder.get()
        val request = builder.build()
        // The second attempt reuses the same request object. An IOException from it propagates to
        // the caller, whose try or runCatching turns it into an error result.
        return try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            client.newCall(request).execute()
        }
    }

    /**
     * Only hours and minutes are read, so seconds are dropped. For example, "01:30:00" gives h=1
     * and m=30, and (1+21)%24 = 22, so the result is "22:30"; "20:05" becomes "17:05". A
     * non-numeric hour returns "", and a non-numeric or missing minute falls back to 0.
     */
    private fun toGmtHHmm(matchTime: String): String {
        if (matchTime.isBlank()) return ""
        val parts = matchTime.split(":")
        val h = parts.getOrNull(0)?.toIntOrNull() ?: return ""
        val m = parts.getOrNull(1)?.toIntOrNull() ?: 0
        // Times are in Saudi Arabia time (UTC+3); subtract 3 hours to show GMT.
        return String.format(Locale.US, "%02d:%02d", (h + 21) % 24, m)
    }

    // ── Domain mapping ────────────────────────────────────────────────────────

    /** Maps YS API numeric status to our string status. */
    private fun mapStatus(ysStatus: Int): String =
        when (ysStatus) {
            // Any code not listed, including 0, falls through to "coming". This string is what
            // toMatchItem, the score rule and ENRICH_ORDER key on.
            1, 3, 7, 9, 11 -> "live"
            2, 6, 8, 10    -> "ht"
            4              -> "finished"
            5              -> "canceled"
            else           -> "coming"
        }

    /**
     * Returns null when either team object is missing or both titles are blank, so
     * getMatchesBasic's mapNotNull drops the row; a row with one blank title is still kept.
     */
    private fun toMatchItem(m: YsApiMatch): YsMatchItem? {
        val home = m.homeTeam ?: return null
        val away = m.awayTeam ?: return null
        if (home.title.isBlank() && away.title.isBlank()) return null
        val status = mapStatus(m.status)
        // Every status except "coming" shows a score, with a missing side read as 0: a null home
        // score and an away score of 2 give "0 - 2".
        val score = if (status != "coming") "${m.homeScores ?: 0} - ${m.awayScores ?: 0}"
                    else null
        val matchId = m.matchId.toString()
        // Only spaces become hyphens, so "Home Team" and "Away Side" give
        // "Home-Team-vs-Away-Side". This slug ends matchUrl, which enrichChannels passes to
        // MatchDetailsRepository.
        val slug = "${home.title.replace(" ", "-")}-vs-${away.title.replace(" ", "-")}"
        val (channel, commentator) = extractChannelCommentator(m.channelComm)
        // Live-since timestamp: `htTime` when it parses, else the raw
        // `matchTimestamp` for `status = 1` entries.
        val liveSinceMs: Long? = m.htTime?.toLongOrNull()
            ?: if (m.status == 1) m.matchTimestamp else null
        // Each image field gets its base only for a non-blank name, time is GMT via toGmtHHmm, and
        // result always starts as null.
        return YsMatchItem(
            id          = matchId,
            homeName    = home.title,
            awayName    = away.title,
            homeLogo    = home.image.takeIf { it.isNotBlank() }
                               ?.let { "$TEAM_IMG_BASE/$it" } ?: "",
            awayLogo    = away.image.takeIf { it.isNotBlank() }
                               ?.let { "$TEAM_IMG_BASE/$it" } ?: "",
            time        = toGmtHHmm(m.matchTime),
            status      = status,
            score       = score,
            minute      = null,
            leagueName  = m.championship?.title ?: "",
            leagueLogo  = m.championship?.image?.takeIf { it.isNotBlank() }
                               ?.let { "$LEAGUE_IMG_BASE/$it" } ?: "",
            matchUrl    = "${AppConfig.ysscoresOrigin}/ar/match/$matchId/$slug",
            channel     = channel,
            commentator = commentator,
            statusCode  = m.status,
            periodStartEpochSec = liveSinceMs
        )
    }

    /**
     * Only the first entry is read. The channel is tried under channel, then title, then name, and
     * the commentator under commentator, then comm. A map with only "title" and "comm" still fills
     * both, while a null or empty list gives UNKNOWN for each.
     */
    private fun extractChannelCommentator(raw: List<Map<String, String>>?): Pair<String, String> {
        val first = raw?.firstOrNull() ?: return UNKNOWN to UNKNOWN
        val channel     = first["channel"] ?: first["title"] ?: first["name"] ?: UNKNOWN
        val commentator = first["commentator"] ?: first["comm"] ?: UNKNOWN
        return channel to commentator
    }

    // ── Channel enrichment ────────────────────────────────────────────────────

    private val ENRICH_ORDER = listOf("live", "ht", "coming", "finished")

    private fun applyChannel(
        list: MutableList<YsMatchItem>,
        id: String,
        channel: String,
        commentator: String
    ) {
        // Replaces the first item with this id by a copy and leaves the other items untouched; an
        // id not in the list is ignored.
        val idx = list.indexOfFirst { it.id == id }
        if (idx >= 0) list[idx] = list[idx].copy(channel = channel, commentator = commentator)
    }

    /**
     * Enriches each match that has no channel data and hasn't been scraped recently.
     * Cached (non-empty) results are applied instantly; empty-scrape results are
     * tracked in [ChannelCache] to avoid re-scraping within [ChannelCache.EMPTY_TTL_MS].
     *
     * [onProgress] is invoked once after the cached channels are applied and again
     * after every scrape that finds a channel.
     */
    suspend fun enrichChannels(
        matches: List<YsMatchItem>,
        onProgress: ((List<YsMatchItem>) -> Unit)?
    ): List<YsMatchItem> = withContext(Dispatchers.IO) {
        // Works on a mutable copy, so the caller's list is never changed, and each onProgress call
        // gets its own immutable snapshot.
        val list = matches.toMutableList()
        var dirty = false

        // Phase 1 — instant: apply cached channels without any scraping
        for (m in matches) {
            // Items that already carry a channel from the list response skip both the cache and
            // the scrape.
            if (m.channel != UNKNOWN) continue
            ChannelCache.get(m.id)?.let { (ch, comm) ->
                applyChannel(list, m.id, ch, comm)
                dirty = true
            }
        }
        // Fires at most once for phase 1, and only when some cached value was applied.
        if (dirty) onProgress?.invoke(list.toList())

        // Phase 2 — scrape priority order: LIVE → HT → COMING → FINISHED
        val needScrape = list
            .filter { it.matchUrl.isNotBlank() && it.channel == UNKNOWN && !ChannelCache.isKnownEmpty(it.id) }
            .sortedBy { ENRICH_ORDER.indexOf(it.status).let { i -> if (i < 0) ENRICH_ORDER.size else i } }

        // needScrape is filtered from the already patched list, so cache hits are excluded.
        // Statuses outside ENRICH_ORDER, such as "canceled", get index 4 and go last, and sortedBy
        // keeps API order within each status.
        for (m in needScrape) {
            val details = MatchDetailsRepository.getDetails(m.matchUrl)
            // A null details result caches nothing, so this match is tried again on the next call;
            // only an empty channel list is remembered, through putEmpty.
            if (details == null) continue
            val first = details.channels.firstOrNull()
            if (first == null) {
                ChannelCache.putEmpty(m.id)
            } else {
                ChannelCache.put(m.id, first.channel, first.commentator)
                applyChannel(list, m.id, first.channel, first.commentator)
                // Runs once per successful scrape and on an IO thread, since the whole body runs
                // inside withContext(Dispatchers.IO).
                onProgress?.invoke(list.toList())
            }
        }
        list.toList()
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Fetches matches from the ysscores.com list API only (no channel enrichment).
     * Later [enrichChannels] can fill in the channel data.
     */
    suspend fun getMatchesBasic(
        day: MatchDay,
        apiLang: String = "ar"
    ): JdwelResult = withContext(Dispatchers.IO) {
        // The request URL is built from the language-specific host, the date from toDateString and
        // the fixed filter suffix.
        val date = toDateString(day)
        val base = AppConfig.preferences.getString("ysscores_api_url").ifBlank { "https://api-$apiLang.ysscores.com" } + "/api/matches/matches_date_get"
        val url  = "$base/$date$FILTER_SUFFIX"

        try {
            val raw = fetchWithRetry(url)

            // Each early return, and any exception caught below (including a Gson parse failure),
            // yields Error rather than throwing to the caller.
            if (!raw.isSuccessful) {
                raw.close()
                return@withContext JdwelResult.Error(
                    AppContextHolder.instance.getString(R.string.error_network_generic)
                )
            }
            val body = raw.body?.string()
            if (body.isNullOrBlank())
                return@withContext JdwelResult.Error(
                    AppContextHolder.instance.getString(R.string.error_network_generic)
                )

            val response = gson.fromJson(body, YsApiEnvelope::class.java)
            val matches = response.data.mapNotNull { toMatchItem(it) }

            // A reply whose rows all fail toMatchItem is reported as no matches on this date, with
            // the date string in the message, rather than as an empty success.
            if (matches.isEmpty()) {
                return@withContext JdwelResult.Error(
                    AppContextHolder.instance.getString(R.string.events_no_matches_on_date, date)
                )
            }
            JdwelResult.Success(matches)
        } catch (e: Exception) {
            JdwelResult.Error(e.toUserMessage())
        }
    }

    /** A match entry for the background notification poll. */
    data class NotifiableMatch(
        val id: String,
        val homeName: String,
        val awayName: String,
        val isUpcoming: Boolean,
        val kickoffMillis: Long?
    )

    /**
     * Builds a kickoff epoch-millis from a `yyyy-MM-dd` date and a
     * `HH:mm:ss` time, both in Asia/Riyadh (KSA, UTC+3). Returns `null`
     * on any parse failure rather than throwing, so a single malformed row
     * doesn't fail the whole poll batch.
     */
    private fun kickoffInstant(dateStr: String, matchTimeHms: String): Long? {
        /**
         * A blank time returns null up front. Otherwise a fresh formatter is created per call, so
         * no formatter state is shared; a time of "21:00:00" is read as Riyadh time, which is
         * 18:00 UTC.
         */
        if (matchTimeHms.isBlank()) return null
        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
            .apply { timeZone = KSA_TIME_ZONE }
        return runCatching { fmt.parse("$dateStr $matchTimeHms")?.time }.getOrNull()
    }

    /**
     * Lightweight fetch for background notification poll. Returns Result so the
     * caller can distinguish network failure from "no matches today". Does NOT
     * touch channel data — caller decides what to do with the raw list.
     */
    suspend fun getMatchesForNotifications(
        day: MatchDay,
        apiLang: String = "ar"
    ): Result<List<NotifiableMatch>> = withContext(Dispatchers.IO) {
        // Any thrown failure, whether from the HTTP call, check, error or Gson, ends up as
        // Result.failure; check's message is "HTTP " followed by raw.d.
        runCatching {
            val date = toDateString(day)
            val base = AppConfig.preferences.getString("ysscores_api_url").ifBlank { "https://api-$apiLang.ysscores.com" } + "/api/matches/matches_date_get"
            val url  = "$base/$date$FILTER_SUFFIX"
            val raw = fetchWithRetry(url)
            check(raw.isSuccessful ) { raw.close(); "HTTP ${raw.code}" }
            val body = raw.body?.string().takeIf { !it.isNullOrBlank() }
                ?: error("empty response body")
            val envelope = gson.fromJson(body, YsApiEnvelope::class.java)
            // Applies the same team filter as toMatchItem but skips status mapping, images and
            // channels.
            envelope.data.mapNotNull { m ->
                val home = m.homeTeam ?: return@mapNotNull null
                val away = m.awayTeam ?: return@mapNotNull null
                if (home.title.isBlank() && away.title.isBlank()) return@mapNotNull null
                NotifiableMatch(
                    id            = m.matchId.toString(),
                    homeName      = home.title,
                    awayName      = away.title,
                    // Only YS status 0 counts as upcoming; every other
                    // status is treated as non-upcoming.
                    isUpcoming    = (m.status == 0),
                    kickoffMillis = kickoffInstant(date, m.matchTime)
                )
            }
        }
    }

    /**
     * Fetches matches and immediately enriches with channel data (all at once).
     * Use [getMatchesBasic] + [enrichChannels] for progressive loading instead.
     */
    suspend fun getMatches(day: MatchDay, apiLang: String = "ar"): JdwelResult {
        // Waits for enrichment of every item before returning; an Error from the basic fetch
        // passes through unchanged.
        return when (val basic = getMatchesBasic(day, apiLang)) {
            is JdwelResult.Error   -> basic
            is JdwelResult.Success -> {
                val enriched = enrichChannels(basic.matches, onProgress = null)
                JdwelResult.Success(enriched)
            }
        }
    }

    /**
     * Persists scraped channel/commentator pairs for [TTL_MS] and remembers
     * matches whose scrape found no channel for [EMPTY_TTL_MS] (in memory only).
     */
    object ChannelCache {
        /**
         * 1,800,000 ms is 30 minutes for a no-channel mark, and TTL_MS at 259,200,000 ms is 72
         * hours for a saved pair.
         */
        private const val EMPTY_TTL_MS = 1_800_000L
        private const val SEP = "\u0001"
        private const val TTL_MS = 259_200_000L

        /**
         * Created on first access. Each value is stored as channel, commentator and save time
         * joined by SEP.
         */
        private val prefs: SharedPreferences by lazy {
            AppContextHolder.instance.getSharedPreferences("match_channels", 0)
        }
        /**
         * Held only in memory, so no-channel marks vanish when the process restarts; a concurrent
         * map lets different threads read and write them.
         */
        private val emptyAt = ConcurrentHashMap<String, Long>()

        fun get(id: String): Pair<String, String>? {
            val raw = prefs.getString(id, null) ?: return null
            val parts = raw.split(SEP)
            // A value that doesn't split into exactly three parts, for example because a channel
            // name contains SEP, counts as a miss.
            if (parts.size != 3) return null
            // An unparsable time becomes 0, which is always older than TTL_MS, so the entry is
            // treated as expired.
            val savedAt = parts[2].toLongOrNull() ?: 0L
            if (System.currentTimeMillis() - savedAt > TTL_MS) return null
            return parts[0] to parts[1]
        }

        fun isKnownEmpty(id: String): Boolean {
            val at = emptyAt[id] ?: return false
            return System.currentTimeMillis() - at < EMPTY_TTL_MS
        }

        fun put(id: String, channel: String, commentator: String) {
            val now = System.currentTimeMillis()
            val editor = prefs.edit()
            // Drop expired entries while writing the new one.
            for ((key, value) in prefs.all) {
                // A value that isn't a string or lacks a numeric tail counts as saved at 0, so it
                // is removed.
                val savedAt = (value as? String)?.substringAfterLast(SEP)?.toLongOrNull() ?: 0L
                if (now - savedAt > TTL_MS) editor.remove(key)
            }
            editor.putString(id, listOf(channel, commentator, now.toString()).joinToString(SEP))
            editor.apply()
            // A channel that has now been found clears any earlier no-channel mark for this id.
            emptyAt.remove(id)
        }

        fun putEmpty(id: String) {
            // Overwrites any earlier mark, which restarts the 30-minute window.
            emptyAt[id] = System.currentTimeMillis()
        }
    }
}
