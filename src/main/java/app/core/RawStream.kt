package app.core

/** A stream entry as a source API lists it, before its playlist is expanded. */
data class RawStream(
    val url: String,
    val quality: Int,
    val isDirectMp4: Boolean,
    val language: String,
    val headers: Map<String, String>,
)
