/*
 * Shows the lineup tab of a match details sheet and fetches the lineup lazily, the first time tab
 * index 1 is selected. The caller owns the lineup and loading states, so a fetched lineup is kept
 * in that state and is not requested again while it is non-null. While loading, a spinner is
 * shown. Afterwards LineupTab renders if either side has a usable first player, and otherwise an
 * empty-state message appears.
 */
package norrarix.ott.presentation.events

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.MatchDetailsSheetLineup(
  match: YsMatchItem,
  selectedTab: MutableIntState,
  lineup: MutableState<MatchLineupModel?>,
  loadingLineup: MutableState<Boolean>,
) {
  val ColorHighlight = Color(0xFFFACC15)
  val ColorTextPrimary = Color(0xFFF8FAFC)
  val ColorTextSecondary = Color(0xFF94A3B8)

  // Keyed on the tab index, so the effect restarts on every tab switch. A lineup that is already
  // loaded or a blank matchUrl skips the request. If the fetch stores null, coming back to tab 1
  // tries again.
  LaunchedEffect(selectedTab.intValue) {
    if (selectedTab.intValue == 1 && lineup.value == null && match.matchUrl.isNotBlank()) {
      loadingLineup.value = true
      lineup.value = MatchDetailsRepository.getLineup(match.matchUrl)
      loadingLineup.value = false
    }
  }

  if (loadingLineup.value) {
    Box(
      modifier = Modifier.fillMaxWidth().padding(40.dp),
      contentAlignment = Alignment.Center
    ) {
      CircularProgressIndicator(
        modifier = Modifier.size(32.dp),
        color = ColorHighlight,
        strokeWidth = 3.dp
      )
    }
  } else {
    val l = lineup.value
    // Only each side's first player is checked. Home first name "" with away first name "Salah"
    // still shows the tab, while two empty lists or two blank first names fall through to the
    // empty state.
    if (l != null &&
      (
        l.homePlayers.isNotEmpty() && l.homePlayers.first().name.isNotBlank() ||
          l.awayPlayers.isNotEmpty() && l.awayPlayers.first().name.isNotBlank()
        )
    ) {
      LineupTab(
        homePlayers = l.homePlayers,
        awayPlayers = l.awayPlayers,
        homeFormation = l.homeFormation,
        awayFormation = l.awayFormation,
        isLive = match.isLive,
        highlight = ColorHighlight
      )
    } else {
      EmptyState(
        text = "التشكيلة الأساسية غير متاحة",
        subtitle = "لم يتم نشر التشكيلة لهذه المباراة بعد",
        textPrimary = ColorTextPrimary,
        textSecondary = ColorTextSecondary,
        highlight = ColorHighlight
      )
    }
  }
}
