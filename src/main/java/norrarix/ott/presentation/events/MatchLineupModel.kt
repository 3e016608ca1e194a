/*
 * Holds one match's lineup for both sides: team names, formations, coaches (empty by default) and
 * the player lists.
 */
package norrarix.ott.presentation.events

data class MatchLineupModel(
  val homeTeam: String,
  val awayTeam: String,
  val homeFormation: String,
  val awayFormation: String,
  val homeCoach: String = "",
  val awayCoach: String = "",
  val homePlayers: List<LineupPlayer>,
  val awayPlayers: List<LineupPlayer>,
)
