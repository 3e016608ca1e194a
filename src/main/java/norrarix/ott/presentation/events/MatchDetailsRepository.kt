/*
 * Fetches a football match's details page and lineup data from one website and turns them into
 * MatchDetailModel and MatchLineupModel values. Both public suspend functions switch to the IO
 * dispatcher and reach the network only through fetch or fetchJson. Those funnel into paced, so
 * every request shares one client and one mutex-guarded pacing state. getDetails parses HTML with
 * Jsoup through chains of selector fallbacks, each tried only when the earlier ones found nothing.
 * getLineup reads a JSON endpoint with Gson, and both turn parse or network failures into null
 * results.
 */
package norrarix.ott.presentation.events

import android.os.SystemClock
import app.core.AppConfig
import app.core.AppContextHolder
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup
import norrarix.ott.R
import norrarix.ott.data.remote.api.TmdbLanguage
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/**
 * Scrapes match details (info rows, channels/commentators) from ysscores.com match pages
 * and reads lineups from the site's match_lineup JSON endpoint.
 *
 * Request pacing:
 *  - ONE shared OkHttp client for every request.
 *  - A global gate spaces request *starts* by [MIN_GAP_MS].
 *  - A 429 pauses ALL fetches for [RATE_LIMIT_PAUSE_MS], then the request is retried
 *    (at most [MAX_ATTEMPTS] attempts).
 */
object MatchDetailsRepository {

    private const val TAG = "MatchDetails"

    /** Shared client for all match requests; adds default User-Agent/Accept headers. */
    private val client: OkHttpClient by lazy {
        // Built on the first request and reused after that, with a 15-second connect timeout and a
        // 20-second read timeout.
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .followRedirects(true)
            .addInterceptor(Interceptor { chain ->
                val request = chain.request().newBuilder()
                    .header(
                        "User-Agent",
                        "okhttp/4.12.0"
                    )
                    .header(
                        "Accept-Language",
                        "ar,en;q=0.9"
                    )
                    .header(
                        "Accept",
                        chain.request().header("Accept") ?: "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8"
                    )
                    .build()
                chain.proceed(request)
            })
            .build()
    }

    // ---- global request pacing / backoff ----------------------------------------------

    /** Minimum gap between two request starts (≈ 50/min). */
    private const val MIN_GAP_MS = 1_200L
    /** Full pause after a 429 before any further fetch starts (then we retry). */
    private const val RATE_LIMIT_PAUSE_MS = 30_000L
    /**
     * Counted per call of paced, and only 429 responses use up an extra attempt. With three 429s
     * in a row the request waits through two pauses and then gives up, leaving a third pause in
     * place for the next caller.
     */
    private const val MAX_ATTEMPTS = 3

    /**
     * Held for a whole attempt, including the wait and the blocking network call. Requests from
     * all coroutines therefore run one at a time, and lastStartAt and blockedUntil are only read
     * or written under this lock.
     */
    private val gate = Mutex()
    /**
     * elapsedRealtime of the latest request start. At 0 the first computed wait is negative, so
     * the first request starts at once.
     */
    private var lastStartAt = 0L
    /**
     * elapsedRealtime deadline set by the most recent 429, and 0 until one occurs.
     */
    private var blockedUntil = 0L

    /**
     * Executes one GET under the global gate: waits out a pending 429 pause, enforces
     * the minimum gap between request starts, and retries (bounded) after setting the
     * pause on 429. Returns the body string, or null on any other failure.
     */
    private suspend fun paced(request: Request): String? {
        // Each iteration is one attempt. A success returns the body straight out of paced through
        // a non-local return from the inline lambdas, and any non-429 failure returns null once
        // the lock is released. Only a 429 lets the loop go round again.
        repeat(MAX_ATTEMPTS) {
            val rateLimited = gate.withLock {
                // Waits until the later of the gap deadline and the 429 deadline. Example: last
                // start at 10_000 ms, now 10_500, no block, so the wait is 700 ms. After a 429 at
                // 20_000, blockedUntil is 50_000, so the next start waits until then even though
                // the gap has long passed.
                val wait = maxOf(lastStartAt + MIN_GAP_MS, blockedUntil) -
                        SystemClock.elapsedRealtime()
                if (wait > 0) delay(wait)
                // Stamped after the delay, at the real start, so the gap is measured between
                // actual starts and not between queueing times.
                lastStartAt = SystemClock.elapsedRealtime()
                try {
                    client.newCall(request).execute().use { response ->
                        when {
                            // A successful response without a body also yields null.
                            response.isSuccessful -> return response.body?.string()
                            response.code == 429 -> {
                                // Set while holding the lock, so every caller queued on the gate
                                // sees the pause, and this request's own retry waits it out too.
                                blockedUntil = SystemClock.elapsedRealtime() + RATE_LIMIT_PAUSE_MS
                                true
                            }
                            else -> false
                        }
                    }
                } catch (e: IOException) {
                    // Connection errors and timeouts are not retried and end the call with null.
                    false
                }
            }
            if (!rateLimited) return null
        }
        // Reached only when every attempt got a 429.
        return null
    }

    /**
     * Builds info rows as label-to-value pairs, plus channel entries. Each comes from a cascade in
     * which a later selector set is tried only when the earlier ones produced nothing.
     * Cancellation is rethrown, and any other exception yields null.
     */
    suspend fun getDetails(matchUrl: String): MatchDetailModel? =
        // Network fetch and Jsoup parsing run on the IO dispatcher.
        withContext(Dispatchers.IO) {
            if (matchUrl.isBlank()) null
            else try {
                // The URL is rewritten to the UI language first, and the same string serves as the
                // Jsoup base URI for relative links.
                val url = matchUrl.toLocalizedUrl()
                val html = fetch(url) ?: return@withContext null
                val doc = Jsoup.parse(html, url)

                val referees = mutableListOf<Pair<String, String>>()
                // Primary source is the non-sub info items. The value prefers the referee-name
                // element and otherwise collapses whitespace runs to single spaces. Items missing
                // either side are dropped, and channel or commentator rows are left out because
                // they are read later as channels.
                doc.select(".match-info-item:not(.sub)").forEach { el ->
                    val rawLabel = (el.selectFirst(".label") ?: el.selectFirst(".title"))?.text()?.trim()
                    val rawValue = (el.selectFirst(".value") ?: el.selectFirst(".content"))
                        ?.let { v ->
                            v.selectFirst(".match-info-referees__name")?.text()?.trim()
                                ?: v.text()?.replace(Regex("\\s+"), " ")?.trim()
                        }
                    if (rawLabel.isNullOrBlank() || rawValue.isNullOrBlank()) return@forEach
                    if (isChannelLabel(rawLabel) || isCommentatorLabel(rawLabel)) return@forEach
                    referees += rawLabel to rawValue
                }

                // First fallback: any row of the listed meta tables with at least two cells,
                // taking the first cell as the label and the second as the value.
                if (referees.isEmpty()) {
                    doc.select(".match-details-table tr, .info-table tr, .match-meta tr")
                        .forEach { row ->
                            val tds = row.select("td, th")
                            if (tds.size >= 2) {
                                val label = tds[0].text().trim()
                                val value = tds[1].text().trim()
                                if (label.isNotBlank() && value.isNotBlank()) {
                                    referees += label to value
                                }
                            }
                        }
                }

                if (referees.isEmpty()) {
                    // This markup carries no labels, so labels come from string resources by
                    // position. The first meta item becomes the stadium and every later item the
                    // date/time.
                    doc.select(".mm-meta-item").forEachIndexed { i, el ->
                        val text = el.text().trim()
                        if (text.isNotBlank()) {
                            val label = when (i) {
                                0 -> AppContextHolder.instance.getString(R.string.match_info_stadium)
                                else -> AppContextHolder.instance.getString(R.string.match_info_datetime)
                            }
                            referees += label to text
                        }
                    }
                    doc.selectFirst(".mm-league-name")?.text()?.trim()
                        ?.takeIf { it.isNotBlank() }?.let {
                            referees.add(0, AppContextHolder.instance.getString(R.string.match_info_tournament) to it)
                        }
                    doc.selectFirst(".mm-league-round")?.text()?.trim()
                        ?.takeIf { it.isNotBlank() }?.let {
                            // minOf keeps the index valid. With tournament and stadium present,
                            // the round goes to index 1, giving tournament, round, stadium. With
                            // nothing collected yet, it goes to index 0.
                            referees.add(minOf(1, referees.size), AppContextHolder.instance.getString(R.string.match_info_round) to it)
                        }
                }

                val channels = mutableListOf<ChannelEntry>()

                doc.select(".match-info-item.sub").forEach { el ->
                    val hasAnchor = el.selectFirst(".title a.channel_info") != null
                    if (!hasAnchor) return@forEach
                    // selectFirst with a selector group returns the earliest match in document
                    // order across all three classes.
                    val name = el.selectFirst(".title, .channel_info, .channel-name")?.text().orEmpty()
                        .clean()
                    val comm = el.selectFirst(".content, .commentator")?.text()
                        ?: "—"
                    val cleanComm = comm.clean()
                    if (name.isNotBlank()) {
                        channels += ChannelEntry(name, cleanComm)
                    }
                }

                // Removes repeated channel names in place, keeping the first occurrence, so the
                // emptiness checks below see the reduced list. This pass compares names exactly,
                // including case.
                channels.let { list ->
                    val seen = mutableSetOf<String>()
                    val unique = list.filter { seen.add(it.channel) }
                    list.clear()
                    list.addAll(unique)
                }

                // Second channel source: flat info items in which a channel-label item may be
                // directly followed by a commentator-label item. A channel without such a follower
                // gets a dash. items[i + 1] is only read after getOrNull found a matching label
                // there, so it exists.
                if (channels.isEmpty()) {
                    val items = doc.select(".match-info-item:not(.sub)")
                    var i = 0
                    while (i < items.size) {
                        val label = items[i].selectFirst(".title")?.text()?.trim().orEmpty()
                        if (isChannelLabel(label)) {
                            val channelName = items[i].selectFirst(".content")?.text().orEmpty().clean()
                            if (channelName.isNotBlank()) {
                                val nextLabel = items.getOrNull(i + 1)
                                    ?.selectFirst(".title")?.text()?.trim().orEmpty()
                                val comm = if (isCommentatorLabel(nextLabel)) {
                                    items[i + 1].selectFirst(".content")?.text()
                                        ?: "—"
                                } else "—"
                                channels += ChannelEntry(channelName, comm.clean())
                            }
                        }
                        i++
                    }
                }

                if (channels.isEmpty()) {
                    // Third source: dedicated channel rows, with name and commentator picked by
                    // class.
                    doc.select(".channels-wrapper .channel-row, .broadcast-list .item")
                        .forEach { el ->
                            val name = el
                                .selectFirst(".channel-name, .name")
                                ?.text().orEmpty().clean()
                            val comm = el
                                .selectFirst(".commentator, .comment")
                                ?.text()
                                ?: "—"
                            if (name.isNotBlank()) {
                                channels += ChannelEntry(
                                    name,
                                    comm.clean()
                                )
                            }
                        }
                }
                if (channels.isEmpty()) {
                    // Last resort: every table row in the page except the first of the whole
                    // selection, which is treated as a header. Cell one is the channel and cell
                    // two the commentator, or a dash if blank. Rows whose first cell is itself a
                    // channel label are skipped.
                    doc.select("table tr").drop(1).forEach { row ->
                        val tds = row.select("td")
                        if (tds.size >= 2) {
                            val name = tds[0].text().clean()
                            val comm = tds[1].text().clean().ifBlank { "—" }
                            if (name.isNotBlank() &&
                                !isChannelLabel(name)
                            ) {
                                channels += ChannelEntry(
                                    name,
                                    comm
                                )
                            }
                        }
                    }
                }

                // Case-insensitive dedup that keeps the first row per label, so "Referee" followed
                // by "referee" keeps only the earlier row.
                val seen = mutableSetOf<String>()
                val finalReferees = referees.filter { (label, _) ->
                    seen.add(label.lowercase())
                }

                // Same rule for channels by lowercased name, which also catches names that differ
                // only in case and survived the earlier exact-match pass.
                val seen2 = mutableSetOf<String>()
                val finalChannels = channels.filter { ch ->
                    seen2.add(ch.channel.lowercase())
                }

                MatchDetailModel(finalReferees, finalChannels)
            } catch (e: CancellationException) { throw e }
            catch (e: Exception) { null }
        }

    /** Lineups, formations and coaches from the site's match_lineup JSON endpoint. */
    suspend fun getLineup(matchUrl: String): MatchLineupModel? = withContext(Dispatchers.IO) {
        if (matchUrl.isBlank()) return@withContext null
        // Match code: the digits after "/match/" in the page URL; non-numeric codes are skipped.
        val matchCode = matchUrl.substringAfter("/match/").substringBefore("/").trim()
        if (matchCode.isBlank() || !matchCode.all { it.isDigit() }) {
            return@withContext null
        }
        val apiLang = currentLang()
        // Uses the same UI-language segment as the HTML page.
        val url = "${AppConfig.ysscoresOrigin}/$apiLang/match_lineup?match_code=$matchCode"

        try {
            val body = fetchJson(url) ?: return@withContext null
            // Gson throws on invalid JSON or a non-object root, and the catch below turns that
            // into null.
            val root = Gson().fromJson(body, JsonObject::class.java)

            val info = root.getAsJsonObject("info")
            val homeTeam = info?.get("home_team")?.asString.orEmpty()
            val awayTeam = info?.get("away_team")?.asString.orEmpty()
            // Formations and coach titles treat a JSON null like a missing field and give an empty
            // string. A coach value that is not an object is ignored.
            val homeFormation = info?.get("home_formation")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
            val awayFormation = info?.get("away_formation")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
            val homeCoach = info?.get("home_coach")?.takeIf { it.isJsonObject }?.asJsonObject
                ?.get("title")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
            val awayCoach = info?.get("away_coach")?.takeIf { it.isJsonObject }?.asJsonObject
                ?.get("title")?.takeIf { !it.isJsonNull }?.asString.orEmpty()

            // Without a lineup object there is no model to build.
            val lineup = root.getAsJsonObject("lineup") ?: return@withContext null

            // Position groups in lineup order; teams are keyed by their names from "info".
            val posOrder = listOf("G", "D", "M", "F", "S")

            // Looks up the team under its name taken from info, then walks the groups in posOrder.
            // Players come out grouped in G, D, M, F, S order, and keys outside that list are
            // ignored. Within a group they keep the JSON object's entry order.
            fun extractPlayers(teamKey: String): List<LineupPlayer> {
                val teamObj = lineup.getAsJsonObject(teamKey) ?: return emptyList()
                val players = mutableListOf<LineupPlayer>()
                for (pos in posOrder) {
                    val posObj = teamObj.getAsJsonObject(pos) ?: continue
                    for (entry in posObj.entrySet()) {
                        try {
                            // asJsonObject throws on a non-object entry. The per-entry catch skips
                            // just that player, and entries without a player object or title are
                            // skipped by continue.
                            val el = entry.value.asJsonObject
                            val p = el.getAsJsonObject("player") ?: continue
                            val playerName = p.get("title")?.asString ?: continue
                            val number = p.get("player_number")?.asString.orEmpty()
                            val pic = p.get("image")?.asString.orEmpty()
                            val position = p.get("position")?.asString.orEmpty()
                            // Captain only when the field is numerically 1, and false when it is
                            // absent.
                            val captain = el.get("captain")?.let { it.asInt == 1 } ?: false
                            // Stores both the group key from posOrder and the player's own
                            // position string.
                            players.add(
                                LineupPlayer(
                                    playerName,
                                    number,
                                    pic,
                                    pos,
                                    position,
                                    false,
                                    captain,
                                )
                            )
                        } catch (e: Exception) { /* skip malformed */ }
                    }
                }
                return players
            }

            val homePlayers = extractPlayers(homeTeam)
            val awayPlayers = extractPlayers(awayTeam)

            // A model is returned as long as at least one side has players.
            if (homePlayers.isEmpty() && awayPlayers.isEmpty()) return@withContext null

            MatchLineupModel(
                homeTeam,
                awayTeam,
                homeFormation,
                awayFormation,
                homeCoach,
                awayCoach,
                homePlayers,
                awayPlayers,
            )
        } catch (e: Exception) { null }
    }

    /**
     * Collapses text that is one word sequence written twice. "Main Stadium Main Stadium" splits
     * into four parts with equal halves and returns "Main Stadium". An odd count, as in "A B C",
     * or unequal halves returns just the trimmed input, with inner whitespace untouched, and blank
     * input returns "".
     */
    private fun String.clean(): String {
        val t = trim()
        val parts = t.split(Regex("\\s+")).filter { it.isNotBlank() }
        if (parts.size >= 2 && parts.size % 2 == 0) {
            val half = parts.size / 2
            if (parts.take(half) == parts.drop(half)) return parts.take(half).joinToString(" ")
        }
        return t
    }

    /**
     * Recognises channel rows by an Arabic prefix or a case-sensitive English substring, covering
     * the site's two page languages.
     */
    private fun isChannelLabel(label: String): Boolean {
        return label.startsWith("القناة") || label.contains("channel")
    }

    private fun isCommentatorLabel(label: String): Boolean {
        return label.startsWith("المعلق") || label.contains("commentator")
    }

    /**
     * Forces the page language: an existing en or ar match segment is swapped, and a URL whose
     * host is directly followed by /match/ gets a segment inserted. With an Arabic locale,
     * "/en/match/9/" becomes "/ar/match/9/". Other URLs pass through unchanged.
     */
    private fun String.toLocalizedUrl(): String {
        val lang = currentLang()
        return replace("/en/match/", "/$lang/match/")
            .replace("/ar/match/", "/$lang/match/")
            .replace("ysscores.com/match/", "ysscores.com/$lang/match/")
    }

    /** URL language code matching the UI locale (ar/en). */
    private fun currentLang(): String =
        if (TmdbLanguage.getLocale().startsWith("ar")) "ar" else "en"

    // ---- paced HTTP primitives ---------------------------------------------------------

    private suspend fun fetch(url: String): String? = paced(Request.Builder().url(url).get().build())

    /**
     * Asks for JSON through Accept, which the interceptor keeps in place of the HTML default.
     */
    private suspend fun fetchJson(url: String): String? =
        paced(Request.Builder().url(url).header("Accept", "application/json").get().build())

}
