/*
 * The matches screen is loading, has failed with a message, or holds its matches keyed by league.
 */
package norrarix.ott.presentation.events

sealed class MatchesUiState {
  object Loading : MatchesUiState()
  data class Success(val matchesByLeague: Map<String, Pair<String, List<YsMatchItem>>>) : MatchesUiState()
  data class Error(val message: String) : MatchesUiState()
}
