package app.core

/**
 * Builds the AnimeSlayer page patterns on first use: [kind] 0 finds a media (m3u8/mp4) URL on a
 * CDN page; [kind] 1 is the site's search token pattern, which the app keeps hidden, so it is read
 * from the setting "animeslayer_search_token_pattern" (unset: matches nothing).
 */
class LazyRegexFactory(private val kind: Int) : () -> Regex {
    override fun invoke(): Regex = when (kind) {
        0 -> Regex("https?://[^\\s\"'<>]+?\\.(?:m3u8|mp4)(?:\\?[^\\s\"'<>]*)?", RegexOption.IGNORE_CASE)
        else -> AppConfig.preferences.getString("animeslayer_search_token_pattern").takeIf { it.isNotBlank() }
            ?.let { runCatching { Regex(it) }.getOrNull() } ?: Regex("(?!)")
    }
}
