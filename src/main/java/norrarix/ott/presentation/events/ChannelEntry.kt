package norrarix.ott.presentation.events

/** One display row: a broadcast channel and its commentator. */
data class ChannelEntry(val channel: String, val commentator: String)
