/*
 * Match info as a list of string pairs, plus channel entries.
 */
package norrarix.ott.presentation.events

data class MatchDetailModel(
    val matchInfo: List<Pair<String, String>>,
    val channels: List<ChannelEntry>
)
