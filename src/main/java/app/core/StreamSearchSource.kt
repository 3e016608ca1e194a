package app.core

import android.util.Base64
import java.net.URI
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient

class StreamSearchSource(
    val client: OkHttpClient,
    val baseUrl: String
) : SourceProvider {
    override val name: String = "AnimeSlayer"

    /** Scheme and host of the base URL, or the trimmed base URL when it has neither. */
    val baseOrigin: String = runCatching {
        val uri = URI(baseUrl.trim())
        val scheme = uri.scheme
        if (!scheme.isNullOrBlank() && !uri.host.isNullOrBlank()) {
            uri.scheme + "://" + uri.host
        } else {
            baseUrl.trim().trimEnd(*charArrayOf())
        }
    }.getOrDefault(baseUrl.trim().trimEnd(*charArrayOf()))

    val blankRegex = lazy(LazyRegexFactory(0))
    val searchTokenRegex = lazy(LazyRegexFactory(1))

    /** XOR keys of the site's player links; the app keeps them hidden, so they come from the settings. */
    val primaryKey: String get() = AppConfig.preferences.getString("animeslayer_primary_key")
    val secondaryLazy: Lazy<String> = lazy { AppConfig.preferences.getString("animeslayer_secondary_key") }

    companion object {
        @JvmField
        val caseInsensitivePattern = Regex("", RegexOption.IGNORE_CASE)

        /** Unescapes "\/" and makes protocol-relative or root-relative links absolute against [base]. */
        @JvmStatic
        fun absoluteUrl(url: String, base: String): String {
            var result = url.replace("\\/", "/").trim()
            if (!result.startsWith("https://") && !result.startsWith("http://")) {
                if (result.startsWith("//")) {
                    result = StringUtils.concatTwo("https:", result)
                } else if (result.startsWith("/")) {
                    result = SpacerHelper.joinPath(base, result)
                }
            }
            return result
        }
    }

    /** Turns a link found on the site into an absolute URL; returns null for blank input. */
    fun resolveUrl(relative: String): String? {
        val trimmed = relative.trim()
        val resolved: String? = if (trimmed.isEmpty()) {
            null
        } else if (!trimmed.startsWith("https://") && !trimmed.startsWith("http://")) {
            when {
                trimmed.startsWith("//") -> "https:" + trimmed
                trimmed.startsWith("/") -> SpacerHelper.joinPath(baseOrigin, trimmed)
                else -> StringUtils.concatThree(baseOrigin, "/", trimmed.removePrefix("./"))
            }
        } else trimmed
        return resolved
    }

    /** Base64-decodes [encoded] and XORs each byte with the repeating [key]; empty on failure. */
    fun xorDecode(encoded: String, key: String): String {
        return try {
            val bytes = Base64.decode(encoded, Base64.DEFAULT)
            val builder = StringBuilder(bytes.size)
            var keyIndex = 0
            for (b in bytes) {
                builder.append((key[keyIndex % key.length].code xor (b.toInt() and 0xff)).toChar())
                keyIndex++
            }
            builder.toString()
        } catch (e: Throwable) {
            ""
        }
    }

    /** Reads the value declared for the script variable [variableName]. */
    fun findVariableValue(script: String, variableName: String): String? {
        val regex = Regex(StringUtils.concatThree("(?:const|let|var)\\s+", variableName, ""))
        return regex.find(script)?.groupValues?.getOrNull(1)?.trim()
    }

    /** Returns the first link matched for [episode] by any of the episode patterns. */
    fun findEpisodeLink(html: String, episode: Int): String? {
        val escaped = Regex.escape(episode.toString())
        val patterns = listOf(
            Regex(StringUtils.concatThree("", escaped, "")),
            Regex(
                StringUtils.concatThree(
                    "data-episode\\s*=\\s*[\"']",
                    escaped,
                    "[\"'][\\s\\S]*?data-href\\s*=\\s*[\"']([^\"']+)[\"']"
                )
            )
        )
        for (pattern in patterns) {
            val link = pattern.find(html)?.groupValues?.getOrNull(1)
            if (link != null) {
                return link
            }
        }
        return null
    }

    fun normalizeText(text: String): String {
        val lower = text.lowercase(Locale.ROOT)
        return Regex("").replace(lower, " ").trim()
    }

    override suspend fun fetchMovieLinks(request: EpisodeQuery): SourceResult {
        val results = CoroutineLauncher.runOn(Dispatchers.IO) { LinkSearchCoroutine(request.episode ?: 1, request.title, this@StreamSearchSource).run() }
        return if (!results.isEmpty()) StreamResult(results.filterIsInstance<EngineStream>()) else EmptyResult
    }

    override suspend fun fetchEpisodeLinks(request: EpisodeQuery): SourceResult {
        val results = CoroutineLauncher.runOn(Dispatchers.IO) { LinkSearchCoroutine(request.episode ?: 1, request.title, this@StreamSearchSource).run() }
        return if (!results.isEmpty()) StreamResult(results.filterIsInstance<EngineStream>()) else EmptyResult
    }
}
