/*
 * Holds the league list and the standings of one selected league. loadLeagues and selectLeague
 * each cancel their previous job before launching, so only the latest request writes its state
 * flows. clearSelection cancels the standings job and resets the selection, the rows and the
 * loading flag.
 */
package norrarix.ott.presentation.events

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.AppConfig
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import norrarix.ott.R

@HiltViewModel
class StandingsViewModel @Inject constructor() : ViewModel() {

  private var leaguesJob: Job? = null
  private var standingsJob: Job? = null

  private val _leaguesState = MutableStateFlow<LeaguesUiState>(LeaguesUiState.Loading)
  val leaguesState: StateFlow<LeaguesUiState> = _leaguesState

  private val _selectedLeague = MutableStateFlow<League?>(null)
  val selectedLeague: StateFlow<League?> = _selectedLeague

  private val _standings = MutableStateFlow<List<Standing>>(emptyList())
  val standings: StateFlow<List<Standing>> = _standings

  private val _loadingStandings = MutableStateFlow(false)
  val loadingStandings: StateFlow<Boolean> = _loadingStandings

  fun loadLeagues() {
    leaguesJob?.cancel()
    leaguesJob = viewModelScope.launch {
      // Set again on each call, so a retry after Error shows Loading.
      _leaguesState.value = LeaguesUiState.Loading
      val leagues = YsLeaguesRepository.getLeagues()
      // The repository reports every failure as an empty list.
      _leaguesState.value = if (leagues.isEmpty()) LeaguesUiState.Error(R.string.error_network_generic)
      else LeaguesUiState.Success(leagues)
    }
  }

  fun selectLeague(league: League) {
    _selectedLeague.value = league
    standingsJob?.cancel()
    standingsJob = viewModelScope.launch {
      _loadingStandings.value = true
      // Old rows are cleared before the fetch, so the previous league's table never shows under
      // the new selection.
      _standings.value = emptyList()
      _standings.value = YsStandingsRepository.getStandings(rankUrl(league))
      _loadingStandings.value = false
    }
  }

  /**
   * A cancelled job never reaches its last line, so loadingStandings is reset here; otherwise the
   * spinner would stay on.
   */
  fun clearSelection() {
    standingsJob?.cancel()
    _selectedLeague.value = null
    _standings.value = emptyList()
    _loadingStandings.value = false
  }

  // The slug is the rank path of the site, e.g. "ar/rank/50/EPL".
  private fun rankUrl(league: League): String =
    if (league.slug.startsWith("http")) league.slug
    else "${AppConfig.ysscoresOrigin}/${league.slug.trimStart('/')}"
}
