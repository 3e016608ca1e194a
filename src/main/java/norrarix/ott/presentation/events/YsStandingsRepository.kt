/*
 * Downloads an HTML ranking page and scrapes it into a list of Standing records. getStandings runs
 * on the IO dispatcher and fetches the page with a lazily built shared OkHttp client. It parses
 * the page with Jsoup and tries team-table selectors in a fixed order. It reads player rows only
 * when no team row yields a Standing. A blank URL, network error, non-success status, missing body
 * or parse exception each produce an empty list instead of an exception.
 */
package norrarix.ott.presentation.events

import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import okhttp3.OkHttpClient
import okhttp3.Request
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers

object YsStandingsRepository {
    private const val TAG = "YsStandingsRepo"

    /**
     * The client is built on first use and then reused. Its interceptor sets the same three
     * headers on every request before passing it on.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder().apply {
            connectTimeout(15, TimeUnit.SECONDS)
            readTimeout(20, TimeUnit.SECONDS)
            addInterceptor { chain ->
                val realChain = chain
                val request = realChain.request().newBuilder()
                request.header("User-Agent", "okhttp/4.12.0")
                request.header("Accept", "text/html,application/xhtml+xml,*/*;q=0.8")
                request.header("Accept-Language", "ar,en;q=0.5")
                realChain.proceed(request.build())
            }
        }.build()
    }

    suspend fun getStandings(rankUrl: String): List<Standing> = withContext(Dispatchers.IO) {
        if (rankUrl.isBlank()) return@withContext emptyList()

        // execute() blocks, which is acceptable here because the call runs on Dispatchers.IO.
        val rq = try {
            val b = Request.Builder()
            b.url(rankUrl)
            b.get()
            client.newCall(b.build()).execute()
        } catch (e: Exception) {
            return@withContext emptyList()
        }

        val html = try {
            // use closes the response on every path. A non-success status returns straight out of
            // withContext, so no body is read.
            rq.use { response ->
                if (!response.isSuccessful) return@withContext emptyList()
                response.body?.string()
            }
        } catch (e: Exception) {
            return@withContext emptyList()
        } ?: return@withContext emptyList()

        try {
            // Passing rankUrl as the base URI lets the later abs:src lookups turn relative image
            // paths into absolute URLs.
            val doc = Jsoup.parse(html, rankUrl)

            // Try multiple paths for team rankings
            var standingRows: List<Element> = doc.select("div.ranking-table:not(.players-table) div.rank-row:not(.header)")

            // Each selector is tried only when the previous one matched nothing.
            if (standingRows.isEmpty()) {
                standingRows = doc.select("div.teams_rank div.rank-row:not(.header)")
            }

            if (standingRows.isEmpty()) {
                // As a last resort, this takes every non-header rank-row that is not nested
                // anywhere under a players-table or players_rank ancestor.
                val campaignRows = doc.select("div.rank-row:not(.header)")
                    .filter { el ->
                        val cls = el.parents().any { it.hasClass("players-table") || it.hasClass("players_rank") }
                        !cls
                    }
                standingRows = campaignRows
            }

            val standings = standingRows.mapNotNull { row ->
                val posEl = row.selectFirst("div.rank-col.number")
                val pos = posEl?.text()?.trim() ?: ""
                // A row with no position text is kept only if its position cell holds an svg, and
                // such rows get position "1". A header-like row with neither is dropped.
                if (pos.isBlank() && posEl?.selectFirst("svg") == null) return@mapNotNull null
                val position = pos.ifBlank { "1" }

                val nameEl = row.selectFirst("div.rank-col.name")
                val logo = nameEl?.selectFirst("img")?.attr("abs:src") ?: ""
                // The name comes from div.info, then div.team-name, then the name cell's own text,
                // with blank values skipped at each step.
                val name = nameEl?.selectFirst("div.info")?.ownText()?.trim()?.ifBlank { null }
                    ?: nameEl?.selectFirst("div.team-name")?.ownText()?.trim()?.ifBlank { null }
                    ?: nameEl?.ownText()?.trim() ?: ""
                if (name.isBlank()) return@mapNotNull null

                // A missing stat column becomes "0", except goals, which becomes an empty string.
                val played = row.selectFirst("div.rank-col.played")?.text()?.trim() ?: "0"
                val win = row.selectFirst("div.rank-col.win")?.text()?.trim() ?: "0"
                val draw = row.selectFirst("div.rank-col.equal")?.text()?.trim() ?: "0"
                val loss = row.selectFirst("div.rank-col.lose")?.text()?.trim() ?: "0"
                val goals = row.selectFirst("div.rank-col.goals")?.text()?.trim() ?: ""
                val diff = row.selectFirst("div.rank-col.diff")?.text()?.trim() ?: "0"
                val points = row.selectFirst("div.rank-col.points")?.text()?.trim() ?: "0"

                Standing(
                    position = position,
                    teamName = name,
                    logo = logo,
                    played = played,
                    win = win,
                    draw = draw,
                    loss = loss,
                    goals = goals,
                    diff = diff,
                    points = points
                )
            }
            // When team rows produce any Standing, those are returned and the player parsing below
            // never runs.
            if (standings.isNotEmpty()) {
                return@withContext standings
            }

            // Player links: a.standings-row with .standings-rank-num/.scorers-name/.standings-points/.scorers-meta.
            val playerRows = doc.select("a.standings-row")
            val playerStats = playerRows.mapIndexedNotNull { idx, row ->
                val rank = row.selectFirst(".standings-rank-num")?.text()?.trim()?.ifBlank { null } ?: (idx + 1).toString()
                val name = row.selectFirst(".scorers-name")?.text()?.trim() ?: ""
                if (name.isBlank()) return@mapIndexedNotNull null

                val logo = row.selectFirst("img.scorers-player-img, img")?.attr("abs:src") ?: ""
                val points = row.selectFirst(".standings-points, .scorers-goals")?.text()?.trim() ?: "0"
                // The meta text is split on the middle dot. For example, "10 · 6-2-2 · Club (+4)"
                // gives played 10, win 6, draw 2, loss 2, team "Club" and goals "4".
                val meta = row.selectFirst(".scorers-meta")?.text()?.split("\u00b7")?.map { it.trim() } ?: emptyList()
                val played = meta.getOrNull(0)?.ifBlank { null } ?: "0"
                val recordParts = meta.getOrNull(1)?.split("-")?.map { it.trim() } ?: emptyList()
                val win = recordParts.getOrNull(0) ?: "0"
                val draw = recordParts.getOrNull(1) ?: "0"
                val loss = recordParts.getOrNull(2) ?: "0"
                val team = meta.getOrNull(2)?.substringBefore("(")?.trim() ?: ""
                val goals = meta.getOrNull(2)?.substringAfter("(")?.substringBefore(")")?.replace("+", "")?.ifBlank { "0" } ?: "0"

                // For player rows, the team name is stored in goals and the parenthesised number
                // in diff.
                Standing(
                    position = rank,
                    teamName = name,
                    logo = logo,
                    played = played,
                    win = win,
                    draw = draw,
                    loss = loss,
                    goals = team,
                    diff = goals,
                    points = points
                )
            }
            return@withContext playerStats
        } catch (e: Exception) {
            // Any exception thrown while parsing or mapping discards partial results and returns
            // an empty list.
            emptyList()
        }
    }
}
