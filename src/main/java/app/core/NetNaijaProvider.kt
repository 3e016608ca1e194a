/*
 * Finds playable video streams, with one optional subtitle, for a movie or an episode from a
 * remote JSON search and play API. A request enters through fetchMovieLinks, fetchEpisodeLinks or
 * resolveSubtitles, and each of them runs loadStreams on the IO dispatcher, sometimes once per
 * alternate title. loadStreams gets a bearer token from resolveToken and searches each title
 * variant with searchSubjects. It narrows the hits with matchSubjects and pickBestMatch, then
 * calls fetchStreams for the chosen subject and for any dub that findArabicDubCounterpart accepts;
 * fetchStreams in turn calls fetchCaptions. The token is cached in a mutable field after the first
 * successful resolve, and the companion's title normalisers decide which hits count as the same
 * work.
 */
package app.core

import kotlin.comparisons.compareBy
import org.json.JSONArray
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * NetNaijaProvider — uses the WeFeed H5 API of the site.
 */
class NetNaijaProvider(
    private val client: OkHttpClient,
    private val baseUrl: String,
    private val idResolver: TitleFetcher?
) : SourceProvider {

    /**
     * fetchStreams writes this same text as the provider of every stream, but as its own literal,
     * so changing this getter does not change what the streams report.
     */
    override val name: String get() = "Prime FHD"

    /**
     * Cached bearer token, null until resolveToken finds one. Once it is set, resolveToken returns
     * it without any network call, so a token is only fetched again after this field is cleared.
     */
    internal var token: String? = null
    /**
     * Both patterns match their fragment only as a whole segment bounded by the start, the end,
     * '-' or '/', so "x-mdblj-ll-rby-2" matches but "xmdblj-ll-rby" does not.
     */
    private val dubbedArabicPattern = Regex("(^|[-/])mdblj-ll-rby([-/]|$)", RegexOption.IGNORE_CASE)
    private val arabicTranslationPattern = Regex("(^|[-/])trjm-rby([-/]|$)", RegexOption.IGNORE_CASE)
    /**
     * The lazy group and the \s* on both sides drop padding inside the brackets, so "[ English ]"
     * captures "English".
     */
    private val bracketTagPattern = Regex("\\[\\s*([^\\]]+?)\\s*\\]")
    /**
     * Needs a language word between separators, followed by a separator and at least six letters
     * or digits at the very end of the path. For example "/show-hindi-x9k2mq4" gives "hindi",
     * while "/french-movie" fails because "movie" has only five characters.
     */
    private val languageSlugPattern = Regex("[-/](version-francaise|version-espagnole|version-italienne|version-allemande|version-turque|hindi|spanish|russian|english|french|arabic|turkish|german|italian)[-/][a-z0-9]{6,}$", RegexOption.IGNORE_CASE)
    /**
     * Returns true only for those three spellings after trim and lowercase; a missing countryName
     * reads as "" and gives false.
     */
    internal val isTurkish: JSONObject.() -> Boolean = {
        val c = optString("countryName").trim().lowercase()
        c == "turkey" || c == "türkiye" || c == "turkiye"
    }

    /**
     * Returns true if any of the four markers appears anywhere in the string; lowercasing affects
     * only the Latin markers.
     */
    internal val isArabicDub: String.() -> Boolean = {
        val lower = this.lowercase()
        lower.contains("ترجمة") || lower.contains("مدبلج") || lower.contains("arabic dub") || lower.contains("arabic dubbed")
    }

    /**
     * Six rules are tried in order and the first hit returns true, so an item counts as dubbed if
     * any one rule fires. Only a title without brackets, an original flag that is not false, an
     * "original" or blank lanName and a plain path give false.
     */
    internal val isDubbed: JSONObject.() -> Boolean = fun JSONObject.(): Boolean {
        val title = optString("title").trim().lowercase()
        val detailPath = optString("detailPath").lowercase()

        // Rule 1: [Bracket tag]
        if (optString("title").trim().contains(Regex("\\[[^\\]]+\\]"))) return true

        // Rule 2: Language + dub/sub
        if (title.contains(Regex("\\b(arabic|english|french|hindi|spanish|russian|portuguese|indonesian|tagalog|tamil|telugu|korean|japanese|german|italian)\\s+(dub|dubbed|sub|subbed)\\b", RegexOption.IGNORE_CASE))) return true

        // Rule 3: Arabic dub text
        if (title.contains("مدبلج") || title.contains("ترجمة عربية")) return true

        // Rule 4: original field is false
        if (opt("original") is Boolean && getBoolean("original") == false) return true

        // Rule 5: lanName non-default (dub language)
        val lanName = optString("lanName").trim()
        // For example lanName "Original Audio" passes this rule, while "French" marks the item as
        // dubbed.
        if (lanName.isNotBlank() && lanName.lowercase() != "original audio" &&
            lanName.lowercase() != "original" && lanName.lowercase() != "original language"
        ) return true

        // Rule 6: language codes in path
        if (detailPath.contains(Regex("(/english(?:-|_)|/arabic(?:-|_)|/french(?:-|_)|/hindi(?:-|_)|/spanish(?:-|_)|/russian(?:-|_)|/portuguese(?:-|_)|-english-|-arabic-|-french-|-hindi-|-spanish-|-russian-|-portuguese-)", RegexOption.IGNORE_CASE))) return true
        return false
    }

    /**
     * Lets code outside a JSONObject receiver scope call the member extension below.
     */
    internal fun getLanguageLabel(obj: JSONObject): String? = obj.getLanguageLabel()

    /**
     * Tries three sources in a fixed order: the two Arabic path patterns, then a language slug at
     * the end of the path, then the first [tag] in the title. It returns null only when none of
     * them is present.
     */
    fun JSONObject.getLanguageLabel(): String? {
        val title = optString("title")
        val detailPath = optString("detailPath").lowercase()

        if (dubbedArabicPattern.containsMatchIn(detailPath)) return "مدبلج للعربية"
        if (arabicTranslationPattern.containsMatchIn(detailPath)) return "ترجمة عربية"

        // Language slug at the end of the detail path
        val slug = languageSlugPattern.find(detailPath)?.groupValues?.get(1)
        if (slug != null) {
            return when (slug.lowercase()) {
                "version-turque", "turkish" -> "Türkçe"
                "version-allemande", "german" -> "Deutsch"
                "version-francaise", "french" -> "Français (VF)"
                "version-espagnole", "spanish" -> "Español"
                "version-italienne", "italian" -> "Italiano"
                "russian" -> "Русский"
                "hindi" -> "हिन्दी"
                "english" -> "English"
                "arabic" -> "Arabic"
                else -> slug
            }
        }

        // Otherwise a [tag] in the title
        val tag = bracketTagPattern.find(title)?.groupValues?.get(1)?.trim() ?: return null
        val lowerTag = tag.lowercase()
        // The first matching branch wins, so a tag such as "English & Arabic" gives "English"
        // because that check comes before the one for "arabic".
        return when {
            lowerTag.contains("مدبلج") && lowerTag.contains("عرب") -> "مدبلج للعربية"
            lowerTag.contains("ترجمة") && lowerTag.contains("عرب") -> "ترجمة عربية"
            // The tag is returned in its original case and spacing, not lowercased.
            lowerTag.contains("مدبلج") || lowerTag.contains("ترجمة") -> tag
            lowerTag.contains("version française") || lowerTag.contains("version francaise") -> "Français (VF)"
            lowerTag.contains("version espagnole") -> "Español"
            lowerTag.contains("version italienne") -> "Italiano"
            lowerTag.contains("english") -> "English"
            lowerTag.contains("arabic") -> "Arabic"
            lowerTag.contains("french") -> "Français"
            lowerTag.contains("spanish") -> "Español"
            lowerTag.contains("hindi") -> "हिन्दी"
            lowerTag.contains("russian") -> "Русский"
            lowerTag.contains("italian") -> "Italiano"
            lowerTag.contains("german") -> "Deutsch"
            lowerTag.contains("turkish") -> "Türkçe"
            else -> tag
        }
    }

    companion object {
        /**
         * Read only by tokenize, which drops these words so that common words alone never make two
         * titles match.
         */
        private val STOP_WORDS = setOf(
            "the", "and", "with", "from", "this", "that", "your", "love", "life",
            "story", "season", "part", "series", "movie", "film", "show", "world",
            "time", "night", "last", "first", "new", "black", "dark", "house",
            "game", "family", "girl", "girls", "boys", "king", "queen", "city",
            "days", "man", "woman", "english", "version"
        )
        /**
         * Used with matches(), so the whole string must have the yyyy-mm-dd shape.
         */
        private val DATE_PATTERN = Regex("\\d{4}-\\d{2}-\\d{2}")

        /**
         * Prefers lanName, then maps a two-letter lanCode to a name, keeping any other code as it
         * stands. For example {"lanCode":"PT"} gives "Portuguese", {"lanCode":"xx"} gives "xx",
         * and both fields blank give "Default".
         */
        internal fun parseLanguage(obj: JSONObject): String {
            var lang = obj.optString("lanName").trim()
            if (lang.isBlank()) {
                val code = obj.optString("lanCode").trim()
                if (code.isNotBlank()) {
                    lang = when (code.lowercase()) {
                        "ar" -> "Arabic"
                        "en" -> "English"
                        "es" -> "Spanish"
                        "fr" -> "French"
                        "hi" -> "Hindi"
                        "ja" -> "Japanese"
                        "ko" -> "Korean"
                        "pt" -> "Portuguese"
                        "ru" -> "Russian"
                        else -> code
                    }
                } else {
                    lang = "Default"
                }
            }
            return lang
        }

        /**
         * Returns the whitespace-collapsed title plus a folded form in which ı, İ, ğ and Ğ are
         * replaced and every other combining mark is removed after NFD. Duplicates and blanks are
         * dropped, so the list has one or two entries, or none for a blank title. For example
         * "Ayşe  Çiçek" gives ["Ayşe Çiçek", "Ayse Cicek"].
         */
        internal fun titleVariants(title: String): List<String> {
            val trimmedTitle = title.trim().replace(Regex("\\s+"), " ")
            val normalizedTitle = java.text.Normalizer
                .normalize(
                    trimmedTitle.replace('ı', 'i').replace('İ', 'I').replace('ğ', 'g').replace('Ğ', 'G'),
                    java.text.Normalizer.Form.NFD
                )
                .replace(Regex("\\p{Mn}+"), "")
                .trim()
                .replace(Regex("\\s+"), " ")
            return listOf(trimmedTitle, normalizedTitle).distinct().filter { it.isNotBlank() }
        }

        /**
         * Accepts "dubs" either as an array or as an object holding the array under one of five
         * keys; elements that are not objects are skipped.
         */
        internal fun distinctDubs(subject: JSONObject): List<JSONObject> {
            val dubbed = mutableListOf<JSONObject>()
            subject.optJSONArray("dubs")?.let { arr ->
                for (i in 0 until arr.length()) {
                    arr.optJSONObject(i)?.let { dubbed.add(it) }
                }
            }
            if (dubbed.isEmpty()) {
                val d = subject.optJSONObject("dubs")
                if (d != null) {
                    // First key that yields any dub wins
                    listOf("list", "items", "results", "data", "dubs").any { key ->
                        d.optJSONArray(key)?.let { arr ->
                            for (i in 0 until arr.length()) {
                                arr.optJSONObject(i)?.let { dubbed.add(it) }
                            }
                            dubbed.isNotEmpty()
                        } ?: false
                    }
                }
            }
            // The first entry for each trimmed subjectId is kept; entries without a subjectId all
            // share "" and collapse to one.
            return dubbed.distinctBy { it.optString("subjectId").trim() }
        }

        /**
         * Reads only the part before the first comma and keeps its digits: "1080,720" gives 1080,
         * "720p" gives 720, and an empty or oversized value gives 0.
         */
        private fun parseResolution(res: String): Int {
            return res.split(",").firstOrNull()?.replace(Regex("[^0-9]"), "")?.toIntOrNull() ?: 0
        }

        /**
         * Keeps the first ten characters only if they look like a date, so "2021-05-14T00:00"
         * gives "2021-05-14" and "2021" gives null.
         */
        private val extractReleaseDate: JSONObject.() -> String? = {
            optString("releaseDate").trim().take(10).takeIf { it.matches(DATE_PATTERN) }
        }

        /**
         * Dates on 1 or 2 January are treated as placeholders, which lets dubs skip the year and
         * date checks in matchSubjects and findMismatchReason.
         */
        private val isPlaceholderDate: String.() -> Boolean = {
            endsWith("-01-01") || endsWith("-01-02")
        }

        /**
         * Removes bracket tags, the two Arabic dub phrases and their hyphenated slug spelling
         * before normalizeTitle, so "Movie [Arabic Dub]" and "Movie" compare equal.
         */
        internal fun cleanTitle(title: String, isSeries: Boolean): String {
            return normalizeTitle(
                title
                    .replace(Regex("\\[[^\\]]*\\]"), " ")
                    .replace(Regex("مدبلج\\s*للعرب\\S*"), " ")
                    .replace(Regex("ترجمة\\s*عربي\\S*"), " ")
                    .replace(Regex("\\bmdblj[-\\s]*ll[-\\s]*rby\\b", RegexOption.IGNORE_CASE), " ")
                    .replace(Regex("\\s+"), " ").trim(),
                isSeries
            )
        }

        /**
         * Gives a comparison key: NFKC, curly and backtick quotes turned into an apostrophe,
         * lowercase, selective mark removal, optional season suffix removal, then every run of
         * non-letters and non-digits turned into one space.
         */
        private fun normalizeTitle(title: String, isSeries: Boolean): String {
            val normalized = java.text.Normalizer.normalize(title, java.text.Normalizer.Form.NFKC)
                .replace('‘', '\'')
                .replace('’', '\'')
                .replace('‛', '\'')
                .replace('`', '\'')
                .lowercase()
                .trim()
            // NFD splits accented letters into a base letter plus a combining mark, so the loop
            // below can decide mark by mark.
            val decomposed = java.text.Normalizer.normalize(normalized, java.text.Normalizer.Form.NFD)
            // Combining marks are kept only after a Latin letter
            var lastWasLetterOrDigit = false
            // Marks after a-z are kept and recomposed by the NFC step, so "Amélie" stays "amélie",
            // while marks after other letters, such as Arabic vowel signs, are dropped; digits do
            // not count as letters here.
            val noDiacritics = buildString {
                decomposed.forEach { character ->
                    val isMark = java.lang.Character.getType(character) == java.lang.Character.NON_SPACING_MARK.toInt()
                    if (!isMark || lastWasLetterOrDigit) {
                        append(if (character == 'ı') 'i' else character)
                        if (!isMark) lastWasLetterOrDigit = character in 'a'..'z' || character in 'A'..'Z'
                    }
                }
            }
            // For series a trailing season suffix is removed, so "dark s2", "dark s1-s3", "dark
            // season 2" and "dark seasons 1-3" all become "dark".
            return java.text.Normalizer.normalize(noDiacritics, java.text.Normalizer.Form.NFC)
                .let { title ->
                    if (!isSeries) title else title.trim()
                        .replace(Regex("\\s+s\\d+(?:\\s*-\\s*s\\d+)?$", RegexOption.IGNORE_CASE), "")
                        .replace(Regex("\\s+season\\s+\\d+(?:\\s*-\\s*season\\s*\\d+)?$", RegexOption.IGNORE_CASE), "")
                        .replace(Regex("\\s+seasons?\\s+\\d+(?:\\s*-\\s*\\d+)?$", RegexOption.IGNORE_CASE), "")
                        .trim()
                }
                .replace(Regex("[^\\p{L}\\p{N}]+"), " ")
                .replace(Regex("\\s+"), " ")
                .trim()
        }

        /**
         * Two titles match if one contains the other and both have at least four characters, or if
         * they share one token from tokenize. For example "spider man" and "amazing spider" share
         * "spider" and match.
         */
        private fun titlesMatch(a: String, b: String): Boolean {
            if (a.length >= 4 && b.length >= 4 && (a.contains(b) || b.contains(a))) return true
            val wa = tokenize(a)
            if (wa.isEmpty()) return false
            val wb = tokenize(b)
            return wb.any { it in wa }
        }

        /**
         * Removes all marks, folds ı to i and splits on anything that is not a letter or digit.
         * Only tokens of four or more characters that are not stop words are kept.
         */
        private fun tokenize(title: String): Set<String> {
            return java.text.Normalizer.normalize(title, java.text.Normalizer.Form.NFD)
                .replace(Regex("\\p{M}+"), "")
                .replace('ı', 'i')
                .lowercase()
                .split(Regex("[^\\p{L}\\p{N}]+"))
                .filter { it.length >= 4 && !STOP_WORDS.contains(it) }
                .toSet()
        }
    }

    /** Resolve a usable WeFeed token: try to fetch one, else use the configured fallback. */
    fun resolveToken(): String? {
        // A cached token short-circuits everything, including the fallback lookup.
        token?.let { return it }
        // The fallback preference is read on every uncached call, even when the fetch then
        // succeeds; a blank value counts as no fallback.
        val fallback = AppConfig.preferences.getString("netnaija_fallback_token").trim().takeIf { it.isNotBlank() }
        // A fetched token wins over the fallback. If both are null the field stays null, so the
        // next call tries the network again.
        return try {
            val freshToken = fetchToken()
            token = freshToken ?: fallback
            freshToken ?: fallback
        } catch (_: Exception) {
            token = fallback
            fallback
        }
    }

    /**
     * POSTs the keyword and returns the first array found under data.list, data.results or
     * data.items. It returns null on a non-2xx status, an empty body, a missing data object or any
     * exception. An empty array is returned as it is, and loadStreams skips it.
     */
    internal fun searchSubjects(token: String, keyword: String): JSONArray? {
        val url = "$baseUrl/wefeed-h5api-bff/subject/search"
        val authHeader = "Bearer $token"
        // The token goes into both the Authorization header and two cookies; the second cookie
        // wraps it in double quotes.
        val cookies = "token=$token; wefeed_token=\"$token\"; wefeed_i18n_lang=en"

        val bodyJson = JSONObject().apply {
            put("keyword", keyword)
            // Asks for 50 results with an empty cursor, and no further page is ever requested.
            put("size", 50)
            put("cursor", "")
        }
        val bodyStr = bodyJson.toString()

        val requestBuilder = Request.Builder()
            .url(url)
            .post(bodyStr.toRequestBody("application/json".toMediaType()))
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", authHeader)
            .addHeader("Connection", "Keep-Alive")
            .addHeader("Cookie", cookies)
            .addHeader("Host", "netnaija.film")
            .addHeader("Origin", baseUrl)
            .addHeader("Referer", baseUrl)
            .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
            .addHeader("x-app-version", "1.0.0")
            .addHeader("x-client-info", "{\"timezone\":\"Africa/Algiers\"}")
            .addHeader("x-client-type", "h5")
            .addHeader("x-source", "null")

        return try {
            // use() closes the response even on the early returns inside it, which exit
            // searchSubjects itself.
            client.newCall(requestBuilder.build()).execute().use { response ->
                if (!response.isSuccessful) return null
                val respBody = response.body?.string() ?: ""
                if (respBody.isBlank()) return null
                val json = JSONObject(respBody)
                val data = json.optJSONObject("data") ?: return null
                data.optJSONArray("list") ?: data.optJSONArray("results") ?: data.optJSONArray("items")
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Returns the streams together with the API's "limited" flag. Progressive entries from
     * data.streams come first and DASH entries from data.dash follow, all marked with isDub as
     * isAlreadyArabic. The callers in this class read only the list.
     */
    fun fetchStreams(
        token: String,
        subjectId: String,
        detailPath: String,
        season: Int,
        episode: Int,
        isDub: Boolean
    ): Pair<List<EngineStream>, Boolean> {
        val authHeader = "Bearer $token"
        val cookies = "token=$token; wefeed_token=\"$token\"; wefeed_i18n_lang=en"
        val url = "$baseUrl/wefeed-h5api-bff/subject/play?subjectId=$subjectId&se=$season&ep=$episode&detailPath=$detailPath"
        val referer = "$baseUrl/spa/videoPlayPage/tv/$detailPath?id=$subjectId&detailSe=$season&detailEp=$episode&lang=en&type=/tv/detail"

        val requestBuilder = Request.Builder()
            .url(url)
            .get()
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", authHeader)
            .addHeader("Connection", "Keep-Alive")
            .addHeader("Cookie", cookies)
            .addHeader("Host", "netnaija.film")
            .addHeader("Origin", baseUrl)
            .addHeader("Referer", referer)
            .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
            .addHeader("x-app-version", "1.0.0")
            .addHeader("x-client-info", "{\"timezone\":\"Africa/Algiers\"}")
            .addHeader("x-client-type", "h5")
            .addHeader("x-source", "null")

        return try {
            client.newCall(requestBuilder.build()).execute().use { response ->
                val respBody = response.body?.string() ?: ""
                if (respBody.isBlank()) return Pair(emptyList(), false)
                val json = JSONObject(respBody)
                val data = json.optJSONObject("data") ?: return Pair(emptyList(), false)

                // A missing "limited" key counts as false.
                val isLimited = data.optBoolean("limited", false)
                val results = mutableListOf<EngineStream>()

                val ua = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"

                data.optJSONArray("streams")?.let { streams ->
                    for (i in 0 until streams.length()) {
                        val s = streams.optJSONObject(i) ?: continue
                        // Entries without a URL are skipped, so the result can be shorter than the
                        // arrays.
                        val streamUrl = s.optString("url").trim().takeIf { it.isNotBlank() } ?: continue
                        val q = parseResolution(s.optString("resolutions", "0"))
                        // A parsed quality of 0 is labelled "Auto"; a "1080" resolution gives
                        // "Prime Server 1080p".
                        val qStr = if (q > 0) "${q}p" else "Auto"
                        results.add(
                            EngineStream(
                                quality = q,
                                url = streamUrl,
                                format = "mp4",
                                referer = baseUrl,
                                origin = baseUrl,
                                userAgent = ua,
                                extraHeaders = mapOf("User-Agent" to ua),
                                label = "Prime Server $qStr",
                                provider = "Prime FHD",
                                isAlreadyArabic = isDub
                            )
                        )
                    }
                }

                // DASH entries are built the same way but use format "dash" and the "Prime Server
                // 2" label, so the two kinds can be told apart in a picker.
                data.optJSONArray("dash")?.let { dash ->
                    for (i in 0 until dash.length()) {
                        val d = dash.optJSONObject(i) ?: continue
                        val streamUrl = d.optString("url").trim().takeIf { it.isNotBlank() } ?: continue
                        val q = parseResolution(d.optString("resolutions", "0"))
                        val qStr = if (q > 0) "${q}p" else "Auto"
                        results.add(
                            EngineStream(
                                quality = q,
                                url = streamUrl,
                                format = "dash",
                                referer = baseUrl,
                                origin = baseUrl,
                                userAgent = ua,
                                extraHeaders = mapOf("User-Agent" to ua),
                                label = "Prime Server 2 $qStr",
                                provider = "Prime FHD",
                                isAlreadyArabic = isDub
                            )
                        )
                    }
                }

                // Attach the Arabic subtitle, if any, to every stream
                val mp4Id = data.optJSONArray("streams")?.optJSONObject(0)?.optString("id")?.takeIf { it.isNotBlank() }
                val hlsId = data.optJSONArray("hls")?.optJSONObject(0)?.optString("id")?.takeIf { it.isNotBlank() }
                val captions = when {
                    mp4Id != null -> fetchCaptions(token, mp4Id, subjectId, detailPath, "MP4")
                    hlsId != null -> fetchCaptions(token, hlsId, subjectId, detailPath, "HLS")
                    else -> emptyList()
                }
                // The first caption whose lan code starts with "ar" is copied onto every stream
                // through withSubtitleUrl, and without one the list is left as it is.
                val arabicSub = captions.firstOrNull { it.lan.startsWith("ar") }?.url
                val finalStreams = if (arabicSub != null) {
                    results.map { stream -> stream.withSubtitleUrl(arabicSub) }
                } else results

                Pair(finalStreams, isLimited)
            }
        } catch (_: Exception) {
            Pair(emptyList(), false)
        }
    }

    /**
     * Puts each search hit into one of three buckets: originals whose normalised title equals the
     * query, originals with a looser title but the same release date, and dubs. It returns the
     * exact originals if there are any, else the looser originals, else the single best dub. A
     * blank normalised query gives an empty list.
     */
    internal fun matchSubjects(
        subjects: JSONArray, title: String, year: String?,
        isSeries: Boolean, releaseDate: String?
    ): List<JSONObject> {
        val cleanedTitle = normalizeTitle(title, isSeries)
        if (cleanedTitle.isBlank()) return emptyList()
        // In this code subjectType 1 means a movie and 2 a series.
        val matchClassificationType = if (isSeries) 2 else 1
        val requestedYear = year?.toIntOrNull()
        val originalsStd = mutableListOf<JSONObject>()
        val originalsSeasonFallback = mutableListOf<JSONObject>()
        val dubs = mutableListOf<JSONObject>()

        for (i in 0 until subjects.length()) {
            val item = subjects.optJSONObject(i) ?: continue
            val subjectId = item.optString("subjectId").trim()
            if (subjectId.isBlank()) continue

            val subjectType = item.optInt("subjectType", -1)
            val itemSeason = item.optInt("season", 0)

            val typeMatches = if (isSeries) {
                subjectType == matchClassificationType
            } else {
                // For a movie, a type-2 item with season 0 is also accepted.
                subjectType == 1 || (subjectType == 2 && itemSeason == 0)
            }
            if (!typeMatches) continue
            val dubbed = item.isDubbed()

            // An item with no parseable year is dropped. A wrong year is tolerated only for a dub
            // whose date is a placeholder: with 2019 requested, a dub dated "2020-01-01" stays
            // while an original with that date is dropped.
            if (requestedYear != null) {
                val itemReleaseDate = item.optString("releaseDate", "").trim()
                val itemYear = itemReleaseDate.substringBefore("-").toIntOrNull()
                if (itemYear == null || (itemYear != requestedYear && (!dubbed || !itemReleaseDate.isPlaceholderDate()))) continue
            }

            val itemTitle = item.optString("title").trim()
            if (itemTitle.isBlank()) continue
            // Only dubs go through cleanTitle; an original cannot carry a bracket tag, because any
            // tag would have made it count as dubbed.
            val cleanItemTitle = if (dubbed) cleanTitle(itemTitle, isSeries) else normalizeTitle(itemTitle, isSeries)
            if (dubbed) {
                val dubDate = item.optString("releaseDate").trim()
                val exactReleaseMatch = cleanItemTitle == cleanedTitle
                // The weak match compares the whole trimmed date string, while dateAssociated
                // compares only its first ten characters, so "2020-03-05T00:00" passes the second
                // check but not the first.
                val weakReleaseMatch = releaseDate != null && dubDate == releaseDate && titlesMatch(cleanItemTitle, cleanedTitle)
                val dateAssociated = releaseDate == null || dubDate.take(10) == releaseDate || dubDate.take(10).isPlaceholderDate()
                if ((exactReleaseMatch && dateAssociated) || weakReleaseMatch) dubs.add(item)
            } else if (cleanItemTitle != cleanedTitle) {
                val itemDate = item.optString("releaseDate").trim()
                // A non-exact original is kept as a fallback only when the caller's release date
                // equals its date string and the titles still match loosely.
                if (releaseDate != null && itemDate == releaseDate && titlesMatch(cleanItemTitle, cleanedTitle)) originalsSeasonFallback.add(item)
            } else originalsStd.add(item)
        }
        // With a known date and more than one distinct exact original, only those whose date
        // equals it are kept; if none has that date, all are kept.
        releaseDate?.let { exact ->
            if (originalsStd.map { it.optString("subjectId").trim() }.distinct().size > 1) {
                originalsStd.filter { it.extractReleaseDate() == exact }.takeIf { it.isNotEmpty() }?.let {
                    originalsStd.retainAll(it)
                }
            }
        }

        val resultsList: List<JSONObject> = if (originalsStd.isEmpty()) originalsSeasonFallback else originalsStd
        if (resultsList.isEmpty() && dubs.isNotEmpty()) {
            // Dubs with the first Arabic label come first, then those whose date equals
            // releaseDate. minWith keeps the earliest of equally ranked dubs.
            val bestDub = dubs.minWith(compareBy<JSONObject>(
                { c -> if (c.getLanguageLabel() == "مدبلج للعربية") 0 else 1 },
                { c -> if (releaseDate != null && c.extractReleaseDate() == releaseDate) 0 else 1 }
            ))
            return listOf(bestDub)
        }
        // Duplicate subjectIds collapse to their first entry; the dub branch above already returns
        // just one item.
        return resultsList.distinctBy { it.optString("subjectId").trim() }
    }

    /**
     * With several candidates it picks one only when every candidate has a valid date and exactly
     * the same fingerprint, taking the highest imdbRatingCount. Otherwise it returns null, and
     * loadStreams then takes the first candidate.
     */
    internal fun pickBestMatch(list: List<JSONObject>): JSONObject? {
        if (list.isEmpty()) return null
        if (list.size == 1) return list.first()

        // Entries with identical fingerprints are the same work listed more than once
        val fingerprints = list.map { item ->
            val releaseDate = item.optString("releaseDate").trim()
            // An item without a yyyy-mm-dd date gets a null fingerprint, so the check below
            // rejects the list either through the first entry or through distinct() giving more
            // than one value.
            if (!Regex("\\d{4}-\\d{2}-\\d{2}").matches(releaseDate)) return@map null
            listOf(
                item.optString("title").trim().lowercase(),
                releaseDate,
                item.optInt("subjectType", -1).toString(),
                item.optLong("duration", 0L).toString(),
                item.optString("genre").trim().lowercase(),
                item.optString("countryName").trim().lowercase(),
                item.optString("imdbRatingValue").trim()
            ).joinToString("|")
        }
        if (fingerprints.first() == null || fingerprints.distinct().size != 1) return null

        var best = list.first()
        var maxCount = best.optLong("imdbRatingCount", 0)
        list.drop(1).forEach { item ->
            val count = item.optLong("imdbRatingCount", 0)
            // The strict comparison keeps the earlier item on a tie, and a missing count counts as
            // 0.
            if (maxCount < count) { maxCount = count; best = item }
        }
        return best
    }

    internal fun findArabicDubCounterpart(
        originalItem: JSONObject,
        dubsList: ArrayList<JSONObject>,
        isSeries: Boolean,
        title: String
    ): JSONObject? {
        // An item that is itself dubbed never gets a counterpart.
        if (originalItem.isDubbed()) return null
        // Holds the cleaned subject title and the cleaned search title, one entry if they are
        // equal; a dub must match one of them exactly.
        val titleNorms = setOf(cleanTitle(originalItem.optString("title"), isSeries), cleanTitle(title, isSeries))
        val origType = originalItem.optInt("subjectType", -1)

        // Candidates need the first Arabic label from getLanguageLabel and the same subjectType.
        // After subjectId deduplication, the first one without a mismatch reason is returned.
        return dubsList.filter { dub ->
            val label = dub.getLanguageLabel()
            label == "مدبلج للعربية"
                && dub.optInt("subjectType", -1) == origType
                && titleNorms.contains(cleanTitle(dub.optString("title"), isSeries))
        }.distinctBy { it.optString("subjectId").trim() }
            .firstOrNull { dub -> findMismatchReason(dub, originalItem, dubsList, isSeries) == null }
    }

    /**
     * Returns null when the dub may be paired with the original, otherwise a text reason. Steps:
     * differing non-blank countries reject; a dub with no known dates, or sharing a date with the
     * original, is accepted; a dub whose dates belong to another undubbed entry with the
     * original's title is rejected; otherwise any non-placeholder dub date rejects. For example,
     * an original dated 2015-06-01 with a dub dated 2018-09-10 gives "different work", while a dub
     * dated only 2018-01-01 is accepted.
     */
    fun findMismatchReason(
        dub: JSONObject,
        originalItem: JSONObject,
        dubsList: ArrayList<JSONObject>,
        isSeries: Boolean
    ): String? {
        val originalCountry = originalItem.optString("countryName").trim().lowercase()
        val dubCountry = dub.optString("countryName").trim().lowercase()
        if (originalCountry.isNotBlank() && dubCountry.isNotBlank() && originalCountry != dubCountry) {
            return "country '$dubCountry' != parent '$originalCountry'"
        }
        val originalId = originalItem.optString("subjectId").trim()
        val dubId = dub.optString("subjectId").trim()
        val originalDates = collectReleaseDates(dubsList, originalId, originalItem)
        val dubDates = collectReleaseDates(dubsList, dubId, dub)
        if (dubDates.isEmpty()) return null
        if (dubDates.any { it in originalDates }) return null

        val originalTitle = cleanTitle(originalItem.optString("title"), isSeries)
        val sibling = dubsList.firstOrNull { candidate ->
            val candidateId = candidate.optString("subjectId").trim()
            candidateId != originalId && candidateId != dubId
                && !candidate.isDubbed()
                && candidate.extractReleaseDate() in dubDates
                && cleanTitle(candidate.optString("title"), isSeries) == originalTitle
        }
        if (sibling != null) return "dates $dubDates are those of '${sibling.optString("detailPath")}'"

        val hasExactDate = dubDates.any { !it.isPlaceholderDate() }
        if (hasExactDate) {
            return "different work: dates $dubDates vs parent $originalDates"
        }
        return null
    }

    /**
     * Gathers the valid dates of every list entry with that subjectId plus the given object, so
     * the set may hold several dates or none.
     */
    private fun collectReleaseDates(
        dubsList: List<JSONObject>,
        subjectId: String,
        fallback: JSONObject
    ): Set<String> = (dubsList.filter { it.optString("subjectId").trim() == subjectId } + fallback)
        .mapNotNull { it.extractReleaseDate() }
        .toSet()

    // ── Fetch available subtitles ───────────────────────────────────────
    fun fetchCaptions(
        token: String,
        resourceId: String,
        subjectId: String,
        detailPath: String,
        format: String
    ): List<CaptionInfo> {
        if (resourceId.isBlank()) return emptyList()
        // format is "MP4" or "HLS", as chosen by fetchStreams.
        val url = "$baseUrl/wefeed-h5api-bff/subject/caption?format=$format&id=$resourceId&subjectId=$subjectId&detailPath=$detailPath"

        val request = Request.Builder()
            .url(url)
            .get()
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer $token")
            .addHeader("x-client-info", "{\"timezone\":\"Africa/Algiers\"}")
            .addHeader("x-client-type", "h5")
            .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
            .build()

        // A blank id, a non-2xx status, an empty body, a missing data or captions field, or any
        // exception gives an empty list; captions without a URL are skipped.
        return try {
            client.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: ""
                if (!response.isSuccessful || body.isBlank()) return emptyList()
                val json = JSONObject(body)
                val data = json.optJSONObject("data") ?: return emptyList()
                val captions = data.optJSONArray("captions") ?: return emptyList()
                val subs = mutableListOf<CaptionInfo>()
                for (i in 0 until captions.length()) {
                    val cap = captions.optJSONObject(i) ?: continue
                    val capUrl = cap.optString("url").trim()
                    if (capUrl.isBlank()) continue
                    subs.add(
                        CaptionInfo(
                            url = capUrl,
                            lan = cap.optString("lan"),
                            lanName = cap.optString("lanName")
                        )
                    )
                }
                subs
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * The token is read from the JSON held in the x-user response header, not from the body. A
     * missing header or blank token gives null, and malformed JSON throws and is caught as null.
     */
    fun fetchToken(): String? {
        val url = "$baseUrl/wefeed-h5api-bff/home"
        val req = Request.Builder()
            .url(url)
            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
            .header("Origin", baseUrl)
            .header("Referer", baseUrl)
            .build()

        return try {
            client.newCall(req).execute().use { resp ->
                val xUser = resp.header("x-user") ?: return@use null
                val tokenJson = JSONObject(xUser)
                val token = tokenJson.optString("token")
                if (token.isBlank()) null else token
            }
        } catch (_: Exception) {
            null
        }
    }

    // Searches each title variant, picks the matching subject and loads its streams plus those of its Arabic dub.
    private fun loadStreams(
        titles: List<String>,
        year: String?,
        isSeries: Boolean,
        season: Int,
        episode: Int,
        releaseDate: String?
    ): SourceResult {
        // Without a token nothing is searched. Titles and their variants are tried in order, and
        // the first variant that yields any stream decides the result.
        val token = resolveToken() ?: return EmptyResult
        for (title in titles) {
            for (variant in titleVariants(title)) {
                val subjects = searchSubjects(token, variant) ?: continue
                if (subjects.length() == 0) continue
                val matches = matchSubjects(subjects, variant, year, isSeries, releaseDate)
                // When pickBestMatch cannot decide, the first candidate from matchSubjects is
                // used.
                val match = pickBestMatch(matches) ?: matches.firstOrNull() ?: continue
                val subjectId = match.optString("subjectId").trim()
                val detailPath = match.optString("detailPath").trim()
                if (subjectId.isBlank() || detailPath.isBlank()) continue

                // Only the list is kept; the limited flag is dropped.
                val streams = fetchStreams(token, subjectId, detailPath, season, episode, false).first.toMutableList()
                // Dub candidates come from the matched subject's own "dubs" field, not from the
                // search results, and the variant just searched is used as the extra title.
                val dub = findArabicDubCounterpart(match, ArrayList(distinctDubs(match)), isSeries, variant)
                if (dub != null) {
                    streams += fetchStreams(
                        token,
                        dub.optString("subjectId").trim(),
                        dub.optString("detailPath").trim(),
                        season,
                        episode,
                        true
                    ).first
                }
                // Streams are deduplicated by URL, with the original's streams kept ahead of the
                // dub's. An empty list moves on to the next variant.
                if (streams.isNotEmpty()) {
                    return StreamResult(streams.distinctBy { it.url })
                }
            }
        }
        return EmptyResult
    }

    suspend fun resolveSubtitles(
        titles: List<String>,
        season: Int,
        year: String?,
        isTv: Boolean,
        tmdbId: Int
    ): SourceResult {
        // Passes !isTv as the movie flag, the same way fetchMovieLinks passes true.
        val releaseValue = idResolver?.fetchReleaseDate(!isTv, tmdbId)
        val primaryTitle = titles.firstOrNull { it.isNotBlank() }
        // Add the alternate titles known for this id
        val titlesToTry = if (idResolver != null && primaryTitle != null && tmdbId > 0) {
            (titles + idResolver.fetchTitles(
                EpisodeQuery(tmdbId, null, primaryTitle, null, if (isTv) maxOf(1, season) else null),
                arrayOf("en-US")
            ))
                .filter { it.isNotBlank() }
                .distinctBy { TextNormalizer.normalize(it) }
        } else titles

        // TV lookups always load season 1 episode 1 and movies 0 and 0; the season argument only
        // shapes the title query.
        val number = if (isTv) 1 else 0
        // loadStreams makes blocking OkHttp calls, so it runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            loadStreams(titlesToTry, year, isTv, number, number, releaseValue)
        }
    }

    /**
     * Runs the loader with the query's own title first. Only an EmptyResult with a resolver
     * present leads to further attempts, which use each fetched title after the first, in order.
     * If all of them fail, the first empty result is returned.
     */
    suspend fun fetchWithLanguageFallback(
        query: EpisodeQuery,
        loader: suspend (String) -> SourceResult
    ): SourceResult {
        val result = loader(query.title)
        return if (result !is EmptyResult || idResolver == null) {
            result
        } else {
            val alternateTitles = idResolver
                .fetchTitles(query, arrayOf("en-US"))
                .drop(1)
            for (title in alternateTitles) {
                val alternate = loader(title)
                if (alternate !is EmptyResult) return alternate
            }
            result
        }
    }

    override suspend fun fetchMovieLinks(query: EpisodeQuery): SourceResult {
        val year = query.year?.toString()
        // The release date is looked up once and reused for every title attempt.
        val releaseDate = idResolver?.fetchReleaseDate(true, query.tmdbId)
        return fetchWithLanguageFallback(query) { title ->
            withContext(Dispatchers.IO) {
                loadStreams(listOf(title), year, false, 0, 0, releaseDate)
            }
        }
    }

    override suspend fun fetchEpisodeLinks(query: EpisodeQuery): SourceResult {
        // A missing, zero or negative season or episode becomes 1.
        val season = maxOf(1, query.season ?: 1)
        val episode = maxOf(1, query.episode ?: 1)
        val year = query.year?.toString()
        val releaseDate = idResolver?.fetchReleaseDate(false, query.tmdbId)
        return fetchWithLanguageFallback(query) { title ->
            withContext(Dispatchers.IO) {
                loadStreams(listOf(title), year, true, season, episode, releaseDate)
            }
        }
    }
}
