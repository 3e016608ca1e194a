package norrarix.ott.data.remote.api

/**
 * The language every TMDB request is made in, set from the app language ("en", "ar", "fr"...) at
 * start-up and whenever the user changes it.
 */
object TmdbLanguage {

    private val regions = mapOf(
        "en" to "en-US",
        "ar" to "ar-SA",
        "fr" to "fr-FR",
        "es" to "es-ES",
        "de" to "de-DE",
        "it" to "it-IT",
        "pt" to "pt-BR",
        "tr" to "tr-TR",
        "fa" to "fa-IR",
        "ru" to "ru-RU",
        "hi" to "hi-IN",
        "ko" to "ko-KR",
        "ja" to "ja-JP",
        "zh" to "zh-CN"
    )

    /** A TMDB language tag such as "en-US" or "ar-SA". */
    @Volatile
    @get:JvmName("currentLocale")
    var locale: String = "en-US"
        private set

    fun getLocale(): String = locale

    /** Language sent with search queries, so titles come back in the app language. */
    val queryLocale: String
        get() = locale

    /** Takes an app language code ("ar") or a full tag ("ar-SA"); a blank code means English. */
    fun setFromCode(code: String?) {
        val clean = code?.trim().orEmpty().replace('_', '-')
        locale = when {
            clean.isEmpty() -> "en-US"
            clean.contains('-') -> clean
            else -> regions[clean.lowercase()] ?: clean.lowercase()
        }
    }
}
