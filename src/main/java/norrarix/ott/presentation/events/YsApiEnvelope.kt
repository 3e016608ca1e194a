package norrarix.ott.presentation.events

/** Top-level shape of the API response */
data class YsApiEnvelope(
    val status: Boolean = false,
    val data: List<YsApiMatch> = emptyList()
)
