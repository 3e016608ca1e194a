/*
 * Downloads the site's home page, scans its event cards with StreamParser's patterns, keeps those
 * resolved as live that have a match link, an unseen match id and at least two teams, and returns
 * them ranked by the card's pinned, featured and priority attributes. fetch drives everything, and
 * fetchUrl is its only network call, so a failed download gives an empty list. Each kept event
 * travels inside a RankedEvent with its sort keys, and ranking happens once after the whole page
 * is scanned.
 */
package app.core

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

/**
 * Scraper de la página principal del sitio base.
 *
 * Extrae eventos EN VIVO (status="live") con:
 *   - eventCard  → data-*, status, timestamps
 *   - matchBlock → league name, team names
 *   - matchLink  → streamUrl + matchId
 *
 * Reordenamiento:
 *   1. pinned           DESC
 *   2. featuredOrder    ASC   (menor = más prioritario; 100 = sin featured)
 *   3. featured         DESC
 *   4. priorityLive     DESC
 *   5. startMillis      ASC   (sin startTime = Long.MAX_VALUE, van al final)
 */
object LiveScoreFetcher {

    suspend fun fetch(): List<FootfyEvent> {
        val baseUrl = StreamParser.getBaseUrl()
        val html = fetchUrl("$baseUrl/") ?: return emptyList()
        val currentTimeMillis = System.currentTimeMillis()

        val valid = mutableListOf<RankedEvent>()
        // Deduplication follows page order: the first card with a given match id wins, even if a
        // later duplicate would rank higher.
        val seenMatchIds = mutableSetOf<String>()

        // Group 1 is the card's attribute text and group 2 its inner HTML; status, link and
        // ranking read the attributes, while league and teams read the inner HTML.
        StreamParser.eventCardPattern.findAll(html).forEach { blockMatch ->
            var status: String
            val eventAttrs = blockMatch.groupValues[1]
            val innerHtml = blockMatch.groupValues[2]

            // Datos de eventCard (status, timestamps)
            val startMillis = StreamParser.parseDateToMillis(
                StreamParser.startTimePattern.find(eventAttrs)?.groupValues?.getOrNull(1)
            )
            val endMillis = StreamParser.parseDateToMillis(
                StreamParser.endTimePattern.find(eventAttrs)?.groupValues?.getOrNull(1)
            )

            // Status
            status = StreamParser.apiStatusPattern.find(eventAttrs)?.groupValues?.getOrNull(1)
                ?.lowercase() ?: ""

            // Time-based overrides (exclusive paths)
            status = when {
                // Timestamps override the attribute. Example: start=1000, end=2000, now=1500 with
                // attribute "upcoming" reaches the third branch and becomes "live", but attribute
                // "finished" stays "finished". With no start time, an attribute of "live" survives
                // only through else, and an empty or unknown attribute becomes "upcoming".
                endMillis != null && currentTimeMillis > endMillis -> "finished"
                startMillis != null && currentTimeMillis < startMillis -> "upcoming"
                startMillis != null && (endMillis == null || currentTimeMillis <= endMillis) ->
                    if (status == "finished") "finished" else "live"
                status !in listOf("live", "upcoming", "finished") -> "upcoming"
                else -> status
            }

            // Only live cards continue, so the other computed statuses are discarded here.
            if (status != "live") return@forEach

            // Datos de matchLink
            val matchLink = StreamParser.matchLinkPattern.find(eventAttrs) ?: return@forEach
            // The href in group 1 is resolved against baseUrl, and group 2 is the match id used
            // both for dedup and for the event id.
            val streamUrl = StreamParser.resolveUrl(matchLink.groupValues[1], baseUrl)
            val matchId = matchLink.groupValues[2].trim()

            // add returns false for a repeated id, which skips the card.
            if (!seenMatchIds.add(matchId)) return@forEach

            // Nombre de la liga
            val leagueName = StreamParser.leagueNamePattern.find(innerHtml)?.groupValues?.getOrNull(1)?.trim().orEmpty()
            val cleanLeagueName = StreamParser.unescapeHtml(leagueName)

            // Equipos
            val teams = StreamParser.teamPattern.findAll(innerHtml).toList()
            // Cards with fewer than two team matches are dropped, and any teams beyond the second
            // are ignored.
            if (teams.size < 2) return@forEach

            // Group 1 of each team match goes to the team field and group 2 to the logo field.
            val t1En = StreamParser.unescapeHtml(teams[0].groupValues[1].trim())
            val t1Sl = StreamParser.unescapeHtml(teams[0].groupValues[2].trim())
            val t2En = StreamParser.unescapeHtml(teams[1].groupValues[1].trim())
            val t2Sl = StreamParser.unescapeHtml(teams[1].groupValues[2].trim())

            // Ranking (desde eventCard)
            val pinned = StreamParser.pinnedPattern.find(eventAttrs)?.groupValues?.getOrNull(1)?.toIntOrNull() ?: 0
            val featured = StreamParser.featuredPattern.find(eventAttrs)?.groupValues?.getOrNull(1)?.toIntOrNull() ?: 0
            val featuredOrder = StreamParser.featuredOrderPattern.find(eventAttrs)?.groupValues?.getOrNull(1)?.toIntOrNull() ?: 100
            val priorityLive = StreamParser.priorityLivePattern.find(eventAttrs)?.groupValues?.getOrNull(1)?.toIntOrNull() ?: 0

            valid += RankedEvent(
                event = FootfyEvent(
                    id = "footfy_$matchId",
                    streamUrl = streamUrl,
                    league = cleanLeagueName.ifBlank { "Live Match" },
                    homeTeam = t1En,
                    awayTeam = t2En,
                    homeLogo = t1Sl,
                    awayLogo = t2Sl
                ),
                pinned = pinned,
                featured = featured,
                featuredOrder = featuredOrder,
                priorityLive = priorityLive,
                startMillis = startMillis ?: Long.MAX_VALUE
            )
        }

        // Reordenamiento:
        //   1. pinned DESC
        //   2. featuredOrder ASC  (100 = sin featured, va al final)
        //   3. featured DESC
        //   4. priorityLive DESC
        //   5. startMillis ASC
        return valid
            .sortedWith(
                compareByDescending<RankedEvent> { it.pinned }
                    .thenBy { it.featuredOrder }
                    .thenByDescending { it.featured }
                    .thenByDescending { it.priorityLive }
                    .thenBy { it.startMillis }
            )
            .map { it.event }
    }

    // Descarga el HTML (máx. ~5 MB); devuelve null si la respuesta no es 2xx o si falla.
    private fun fetchUrl(url: String): String? {
        // The connection is declared outside try so that finally can disconnect it on every path,
        // including the early non-2xx return.
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = true
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.setRequestProperty(
                "User-Agent",
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
            )
            connection.setRequestProperty("Accept", "text/html,application/xhtml+xml")
            // Reading responseCode sends the request; connect and read are each limited to 10 s.
            val responseCode = connection.responseCode
            if (responseCode !in 200..299) return null
            // The initial capacity is 262,144 chars (256 KiB) to limit regrowth on typical pages.
            val builder = StringBuilder(262_144)
            BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8)).use { reader ->
                val buffer = CharArray(16_384)
                var total = 0
                // The cap counts chars, not bytes (5,242,880 = 5 × 1024 × 1024), and is checked
                // before each read, so the total can overshoot by up to 16,383 chars. A truncated
                // page yields fewer cards rather than an error.
                while (total < 5_242_880) {
                    val read = reader.read(buffer)
                    if (read < 0) break
                    builder.append(buffer, 0, read)
                    total += read
                }
            }
            builder.toString()
        } catch (e: Exception) {
            // Any exception yields null and its message is discarded.
            e.message
            null
        } finally {
            connection?.disconnect()
        }
    }
}
