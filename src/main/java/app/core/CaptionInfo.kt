package app.core

/** One subtitle track a NetNaija resource offers: its file, language code and language name. */
data class CaptionInfo(
    val url: String,
    val lan: String,
    val lanName: String,
)
