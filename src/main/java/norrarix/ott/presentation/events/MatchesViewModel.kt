/*
 * Loads the matches for a chosen day and publishes them, grouped by league, as MatchesUiState
 * alongside the selected day. startIfNeeded triggers the first load only once. Later loads come
 * from selectDay, which cancels the running job so that only the latest request publishes. In
 * progressive mode a basic list appears first, then channel enrichment keeps replacing it with
 * regrouped results.
 */
package norrarix.ott.presentation.events

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import norrarix.ott.data.remote.api.TmdbLanguage

@HiltViewModel
class MatchesViewModel @Inject constructor() : ViewModel() {

  private var matchesJob: Job? = null

  /**
   * Never reset, so startIfNeeded loads at most once per ViewModel, and the progressive flag of
   * any later call is ignored.
   */
  private var started = false

  private val _uiState = MutableStateFlow<MatchesUiState>(MatchesUiState.Loading)
  val uiState: StateFlow<MatchesUiState> = _uiState

  private val _selectedDay = MutableStateFlow(MatchDay.TODAY)
  val selectedDay: StateFlow<MatchDay> = _selectedDay

  fun startIfNeeded(progressive: Boolean) {
    if (started) return
    started = true
    selectDay(_selectedDay.value, progressive)
  }

  // يلغي أي تحميل سابق لتجنب السباق بين الأيام، يعرض Loading،
  // يطلب ذلك اليوم، ثم ينشر النتيجة او الخطأ.
  fun selectDay(day: MatchDay, progressive: Boolean = false) {
    _selectedDay.value = day
    matchesJob?.cancel()
    matchesJob = viewModelScope.launch {
      _uiState.value = MatchesUiState.Loading
      // Any locale starting with "ar" maps to "ar", so "ar-SA" gives "ar", while "fr" or an empty
      // locale gives "en".
      val lang = if (TmdbLanguage.locale.startsWith("ar")) "ar" else "en"

      if (!progressive) {  // جلب كامل مرة واحدة مباشرة
        when (val r = YsApiMatchesRepository.getMatches(day, lang)) {
          is JdwelResult.Success -> _uiState.value = MatchesUiState.Success(groupByLeague(r.matches))
          is JdwelResult.Error -> _uiState.value = MatchesUiState.Error(r.message)
        }
        return@launch
      }

      // الوضع التدريجي: جلب أساسي أولاً
      when (val r = YsApiMatchesRepository.getMatchesBasic(day, lang)) {
        is JdwelResult.Error -> _uiState.value = MatchesUiState.Error(r.message)
        is JdwelResult.Success -> {
          _uiState.value = MatchesUiState.Success(groupByLeague(r.matches))
          // إثراء القنوات ثم إعادة التجميع عند كل تحديث
          YsApiMatchesRepository.enrichChannels(r.matches) { enriched ->
            if (_selectedDay.value == day) { // تفادي تطبيق إثراء يوم قديم
              _uiState.value = MatchesUiState.Success(groupByLeague(enriched))
            }
          }
        }
      }
    }
  }

  /**
   * Leagues keep their first-seen order because mutableMapOf is insertion-ordered. Blank league
   * names collect under "Other", and each league keeps the logo of its first match. For example,
   * A(X, logo1), B(blank), C(X, logo2) gives {X: (logo1, [A, C]), Other: (B's logo, [B])}.
   */
  private fun groupByLeague(matches: List<YsMatchItem>): Map<String, Pair<String, List<YsMatchItem>>> {
    val grouped = mutableMapOf<String, Pair<String, MutableList<YsMatchItem>>>()
    for (m in matches) {
      val key = m.leagueName.ifBlank { "Other" }
      val (_, list) = grouped.getOrPut(key) { m.leagueLogo to mutableListOf() }
      list.add(m)
    }
    return grouped
  }
}
