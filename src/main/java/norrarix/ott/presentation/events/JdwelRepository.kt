/*
 * Scrapes a fixtures web page for one chosen day and turns it into a list of match items, then
 * fills in missing channel and commentator values from each match's own page. getMatches builds
 * the dated URL and downloads it with the shared client. It hands the parsed document to
 * parseMatches, then runs one staggered coroutine per match that still lacks a channel and returns
 * Success or Error. UNKNOWN is the shared sentinel for missing fields: cleanText produces it and
 * getMatches tests against it. toDateString maps the requested day to a yyyy-MM-dd string on the
 * device clock.
 */
package norrarix.ott.presentation.events

import app.core.AppConfig
import app.core.AppContextHolder
import app.core.toUserMessage
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import norrarix.ott.R

object JdwelRepository {
    private const val TAG = "YsScoresRepo"

    // عميل واحد يُنشأ عند أول استخدام
    private val client: OkHttpClient by lazy {
       // The interceptor overwrites User-Agent, Accept and Accept-Language on every request,
       // including the per-match detail fetches. The timeouts apply to each call separately.
       OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .followRedirects(true)
            .addInterceptor { chain ->
                chain.request().newBuilder()
                    .header("User-Agent", "okhttp/4.12.0")
                    .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                    .header("Accept-Language", "ar,en-US;q=0.9,en;q=0.8")
                    .build()
                    .let { chain.proceed(it) }
            }
            .build()
    }

/**
 * Read from AppConfig on every access, so a changed URL takes effect on the next getMatches call.
 */
private val BASE_URL: String
    get() = AppConfig.ysscoresUrl

    /**
     * Resolved from resources on each read; used both as the display fallback and as the marker
     * that a field still needs enrichment.
     */
    private val UNKNOWN: String get() = AppContextHolder.instance.getString(R.string.events_unknown)

    // ── جلب تفاصيل المباراة من صفحتها ───────────────────────────────
    private fun fetchMatchDetails(matchUrl: String): Pair<String, String> {
        // Blocking call, run on the IO dispatcher from getMatches. A missing body or any exception
        // yields (UNKNOWN, UNKNOWN), so a failed detail page never fails the whole list.
        return try {
            val resp = client.newCall(Request.Builder().url(matchUrl).get().build()).execute()
            val html = resp.body?.string() ?: return Pair(UNKNOWN, UNKNOWN)
            val doc  = Jsoup.parse(html, "")

            // نبحث بطريقتين: من .channel_info مباشرة، أو من أول .match-info-item.sub

            var channel   = UNKNOWN
            var commentor = UNKNOWN

            // طريقة 1: .channel_info div مباشر
            val channelInfoEl = doc.selectFirst(".channel_info")
            // When .channel_info exists, its text is the channel. The commentator is the .content
            // text of its nearest ancestor with class match-info-item.
            if (channelInfoEl != null) {
                val ch = channelInfoEl.text().trim()
                channel = ch

                // المعلق: نبحث في أقرب أب من نوع match-info-item
                val commentDiv = channelInfoEl.parents().firstOrNull { it.hasClass("match-info-item") }
                    ?.selectFirst(".content")?.text()?.trim()
                commentor = commentDiv ?: UNKNOWN
            } else {
                // طريقة 2: البحث بالـ title
                val subItems = doc.select(".match-info-collapse .collapse-content .match-info-item.sub")
                if (subItems.isNotEmpty()) {
                    // Only the first sub item is read: its .title is taken as the channel and its
                    // .content as the commentator.
                    val first = subItems[0]
                    channel   = first.selectFirst(".title")?.text()?.trim() ?: UNKNOWN
                    commentor = first.selectFirst(".content")?.text()?.trim() ?: UNKNOWN
                }
            }

            // cleanText turns blank or label-only values into UNKNOWN, so callers only need to
            // compare against UNKNOWN.
            Pair(cleanText(channel), cleanText(commentor))

        } catch (e: Exception) {
            Pair(UNKNOWN, UNKNOWN)
        }
    }

    // ── Parsing ──────────────────────────────────────────────────────

    private fun parseMatches(document: Document): List<YsMatchItem> {
        val list = mutableListOf<YsMatchItem>()

        // Each anchor carrying match_id is one candidate match. An exception inside the loop skips
        // only that element.
        for (el in document.select("a[match_id]")) {
            try {
                val homeName   = el.attr("home_name")
                val awayName   = el.attr("away_name")
                val homeImg    = resolveUrl(el.attr("home_image"))
                val awayImg    = resolveUrl(el.attr("away_image"))
                // League name and logo come from the first element with champ_title found in the
                // anchor's ancestors; they are empty when none is found.
                val champName  = el.parents().select("[champ_title]").firstOrNull()?.attr("champ_title") ?: ""
                val champImg   = resolveUrl(el.parents().select("[champ_title]").firstOrNull()?.attr("champ_img") ?: "")
                // abs:href resolves against the base URI given to Jsoup.parse; the raw href is the
                // fallback.
                val rawLink = el.attr("abs:href").ifEmpty { el.attr("href") }
// إذا ما جاء يبني الرابط يدوياً
val link = rawLink.ifBlank {
    // Builds a link when href is blank, e.g. id 123 with "Al Ahli" and "Al Hilal" gives
    // origin/en/match/123/Al-Ahli-vs-Al-Hilal. Without an id the link stays empty, and getMatches
    // then skips the detail fetch.
    val matchId = el.attr("match_id")
    if (matchId.isNotBlank()) {
        val slug = "${homeName.replace(" ","-")}-vs-${awayName.replace(" ","-")}"
        "${AppConfig.ysscoresOrigin}/en/match/$matchId/$slug"
    } else ""
}

                // A match is dropped only when both team names are blank.
                if (homeName.isBlank() && awayName.isBlank()) continue

                // Classes are lowercased and matched as substrings, so any class containing these
                // words counts.
                val classes      = el.attr("class").lowercase()
                val isLive       = classes.contains("live-match")
                val isHalfTime   = classes.contains("stopped-match")
                val isFinished   = classes.contains("match-with-result")

                // ── تحديد حالة المباراة ──────────────────────────────
                val statusText = el.selectFirst("span.result-status-text")?.text()?.trim()?.lowercase() ?: ""
                // Both flags match substrings of the lowercased status text, e.g. "match
                // postponed" counts as canceled.
                val isCanceled = statusText.let { s ->
                    setOf("canceled","cancelled","postponed","abandoned").any { s.contains(it) }
                }
                val isActuallyFinished = statusText.let { s ->
                    setOf("ended","ft","aet","pen","full time","finished").any { s.contains(it) }
                }

                // ── النتيجة ──────────────────────────────────────────
                val score1 = el.selectFirst("div.first-team-result")?.text()?.trim()
                val score2 = el.selectFirst("div.second-team-result")?.text()?.trim()
                val s1New  = el.selectFirst("span.first-team-result")?.text()?.trim()
                val s2New  = el.selectFirst("span.second-team-result")?.text()?.trim()

                // The div markup is preferred over the span markup. If either side of a pair is
                // missing, that pair is not used, and the score is null when neither pair is
                // complete.
                val score = when {
                    !score1.isNullOrBlank() && !score2.isNullOrBlank() -> "$score1 - $score2"
                    !s1New.isNullOrBlank() && !s2New.isNullOrBlank()   -> "$s1New - $s2New"
                    else -> null
                }

                // ── الدقيقة (للمباريات الجارية) ──────────────────────
                val liveMin = el.selectFirst("[data-minutes]")
                    ?.attr("data-minutes")?.trim()
                    ?.takeIf { it.isNotBlank() && it != "0" }

                // ── الوقت من الموقع ───────────────────────────────────
                val timeRaw = el.selectFirst("b.match-date")?.ownText()?.trim() ?: ""

                // ── تصنيف الحالة ──────────────────────────────────────
                val status: String
                val time: String

                // Order matters: half-time wins over live. A finished-class match whose status
                // text matches neither set falls through to "coming" with a converted time.
                when {
                    isHalfTime -> { status = "ht"; time = "" }

                    isLive -> { status = "live"; time = "" }

                    isFinished && isCanceled -> { status = "canceled"; time = "" }

                    isFinished && isActuallyFinished -> { status = "finished"; time = "" }

                    else -> {
                        status = "coming"
                        // Only upcoming matches keep a time, e.g. "07:30 pm" becomes "19:30".
                        time   = to24h(timeRaw)
                    }
                }

                // ── القناة + معلق من الصفحة الرئيسية (إن وُجدت) ──────
                var channel   = el.selectFirst(".channel, .channels, [class*='channel']")?.text() ?: ""
                var commentor = el.selectFirst(".commenter, .commentator, [class*='commenter']")?.text() ?: ""

                // An empty channel becomes UNKNOWN here, which is what makes getMatches fetch the
                // match page.
                channel   = cleanText(channel)
                commentor = cleanText(commentor)

                // If match_id is blank, the id is the list position at insertion, e.g. "2" for the
                // third added match.
                val matchId = el.attr("match_id")
                list.add(
                      YsMatchItem(
                       id               = matchId.ifBlank { list.size.toString() },
                       homeName         = homeName,
                       awayName         = awayName,
                       homeLogo         = homeImg,
                       awayLogo         = awayImg,
                       time             = time,
                       status           = status,
                       score            = score,
                       minute           = liveMin,
                       leagueName       = champName,
                       leagueLogo       = champImg,
                       matchUrl         = link,
                       channel          = channel,
                       commentator      = commentor,
                  )
                 )
            } catch (e: Exception) { e.message }
        }
        return list
    }

    // ── مساعدات ──────────────────────────────────────────────────────────────

    /** يكمّل الروابط النسبية بدون التحقق من وجود الصور */
    private fun resolveUrl(url: String): String {
        if (url.isBlank()) return ""
        return when {
            url.startsWith("http")  -> url
            url.startsWith("//")    -> "https:$url"
            url.startsWith("/")     -> "${AppConfig.ysscoresOrigin}$url"
            else                    -> url
        }
    }

    /** ينظّف نص القناة أو المعلق ويزيل التكرار */
    private fun cleanText(text: String): String {
        var trimmed = text.trim()

        // ✅ إذا النص نفسه "القناة" أو "المعلق" (عنوان الحقل) نرجع "غير معروف"
        if (trimmed.isBlank() || trimmed == "القناة" || trimmed == "المعلق") {
            return UNKNOWN
        }

        // ✅ نمط 1: "Text Text" - نص مكرر تفصله مسافة في المنتصف تماماً
        val mid = trimmed.length / 2
        // Handles an odd length with a space exactly in the middle: "Ahmed Ahmed" has length 11
        // and mid 5, which is a space, so it returns "Ahmed".
        if (trimmed.length % 2 == 1 && trimmed[mid] == ' ') {
            val left = trimmed.substring(0, mid).trim()
            val right = trimmed.substring(mid + 1).trim()
            if (left == right) {
                return left
            }
        }

        // ✅ نمط 2: "TextText" (بدون مسافة)
        if (trimmed.length % 2 == 0) {
            // "beINbeIN" has length 8 and two equal halves of 4, so it returns "beIN".
            val half = trimmed.length / 2
            val firstHalf = trimmed.substring(0, half).trim()
            val secondHalf = trimmed.substring(half).trim()

            if (firstHalf == secondHalf) {
                return firstHalf
            }
        }

        // ✅ نمط 3: عدد الكلمات زوجي والنصف الأول = النصف الثاني
        val words = trimmed.split("\\s+".toRegex()).filter { it.isNotBlank() }
        // Catches repeats with irregular spacing: "beIN  Sports beIN Sports" fails the character
        // checks, but its 4 words split into equal halves, giving "beIN Sports". Single spaces are
        // used only when this pattern matches.
        if (words.size > 1 && words.size % 2 == 0) {
            val half = words.size / 2
            val firstPattern = words.subList(0, half)
            val secondPattern = words.subList(half, words.size)

            if (firstPattern == secondPattern) {
                trimmed = firstPattern.joinToString(" ")
            }
        }

        // ✅ إذا ما فيه نمط، نرجع النص كما هو
        return trimmed
    }

    // ── API ──────────────────────────────────────────────────────────

    /**
     * يجلب نتائج يوم معين.
     * ويكمّل القناة والمعلق من صفحة كل مباراة عند الحاجة.
     */
    suspend fun getMatches(day: MatchDay): JdwelResult = withContext(Dispatchers.IO) {
    val date = toDateString(day)
    // The date is passed as a query parameter on the configured base URL.
    val url = "$BASE_URL?date=$date"

    try {
     val response = client.newCall(Request.Builder().url(url).get().build()).execute()
      // The response is closed before returning the generic network error.
      if (!response.isSuccessful) return@withContext JdwelResult.Error(
         AppContextHolder.instance.getString(R.string.error_network_generic)
     ).also { response.close() }

    val html = response.body?.string()
    if (html.isNullOrBlank()) return@withContext JdwelResult.Error(
        AppContextHolder.instance.getString(R.string.error_network_generic)
    )

    // The page URL is passed as the base URI so abs:href can resolve relative links.
    val document = Jsoup.parse(html, url)
    val matches = parseMatches(document)
    
    // ✅ جلب القناة والمعلق بشكل متوازي (بدون حد أقصى)
    val enrichedMatches = coroutineScope {
        // One async per match. Matches with no URL, or with a channel already found, return at
        // once without waiting.
        matches.mapIndexed { index, match ->
            async(Dispatchers.IO) {
                if (match.matchUrl.isBlank() || match.channel != UNKNOWN) return@async match
                
                // ✅ تأخير تدريجي
                delay(index * 150L) // 150ms بين كل طلب
                
                val (channel, commentator) = fetchMatchDetails(match.matchUrl)
                // Only values other than UNKNOWN replace the existing ones. awaitAll keeps the
                // original list order.
                match.copy(
                    channel = if (channel != UNKNOWN) channel else match.channel,
                    commentator = if (commentator != UNKNOWN) commentator else match.commentator
                )
            }
        }.awaitAll()
    }
    
    // An empty parse result is reported as an error that includes the requested date.
    if (enrichedMatches.isEmpty()) JdwelResult.Error(
        AppContextHolder.instance.getString(R.string.events_no_matches_on_date, date)
    )
    else JdwelResult.Success(enrichedMatches)

} catch (e: UnknownHostException) {
    // Each exception type is turned into a user-facing message by toUserMessage, in the same way.
    JdwelResult.Error(e.toUserMessage())
} catch (e: SocketTimeoutException) {
    JdwelResult.Error(e.toUserMessage())
} catch (e: IOException) {
    JdwelResult.Error(e.toUserMessage())
} catch (e: Exception) {
    JdwelResult.Error(e.toUserMessage())
}
}


    private fun to24h(raw: String): String {
        val text = raw.trim()
        if (text.isBlank()) return text

        return try {
            val inputFormat  = SimpleDateFormat("hh:mm a", Locale.US)
            val outputFormat = SimpleDateFormat("HH:mm", Locale.US)

            // Uppercasing lets "pm" parse: "09:05 pm" becomes "21:05". If parsing fails or returns
            // null, the trimmed input is returned.
            val date = inputFormat.parse(text.uppercase(Locale.US)) ?: return text

            outputFormat.format(date)

        } catch (e: Exception) {
            text
        }
    }

}

// ── اليوم → تاريخ ────────────────────────────────────────────────────────

internal fun toDateString(day: MatchDay): String {
    // Uses the device's local calendar and time zone. Adding days rolls over month and year
    // boundaries.
    val cal = Calendar.getInstance().apply {
        when (day) {
            MatchDay.YESTERDAY  -> add(Calendar.DAY_OF_MONTH, -1)
            MatchDay.TOMORROW   -> add(Calendar.DAY_OF_MONTH, 1)
            MatchDay.DAY_AFTER  -> add(Calendar.DAY_OF_MONTH, 2)
            MatchDay.TODAY      -> {}
        }
    }
    // The US locale keeps the digits ASCII whatever the device language.
    return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.time)
}
