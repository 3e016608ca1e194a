package app.core

import java.util.Locale
import norrarix.ott.data.catalog.user.UserPlaylistLoader

object StringNormalizer {

    /** Trims the input, adds an http:// scheme when missing and drops the query string. */
    fun normalizeUrl(input: String): String {
        val trimmed = input.trim().trimEnd(*charArrayOf())
        val withScheme = if (trimmed.isNotBlank() && !trimmed.contains("://")) "http://$trimmed" else trimmed
        return withScheme.substringBefore('?').trimEnd(*charArrayOf())
    }

    /** Like normalizeUrl, but also strips known path suffixes. */
    fun stripTrailingSuffixes(input: String): String {
        var url = input.trim().trimEnd(*charArrayOf())
        if (!url.contains("://")) url = "http://$url"
        url = url.substringBefore('?')
        for (suffix in listOf("", "", "", "")) {
            if (url.endsWith(suffix)) url = url.dropLast(suffix.length)
        }
        return url.trimEnd(*charArrayOf())
    }

    /**
     * Normalises a MAC address to uppercase colon-separated format.
     * Returns null if the result does not match MAC_HEX_REGEX.
     */
    fun normalizeMacAddress(input: String): String? = input
        .trim()
        .uppercase(Locale.US)
        .replace(":", "")
        .replace("-", "")
        .replace(" ", "")
        .takeIf { UserPlaylistLoader.MAC_HEX_REGEX.matches(it) }
        ?.chunked(2)
        ?.joinToString(":")
}
