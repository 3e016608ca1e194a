/*
 * Loading, a loaded league list, or an error holding an integer message.
 */
package norrarix.ott.presentation.events

sealed class LeaguesUiState {
    object Loading : LeaguesUiState()
    data class Success(val leagues: List<League>) : LeaguesUiState()
    data class Error(val messageRes: Int) : LeaguesUiState()
}
