package norrarix.ott.presentation.events

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Row content for the standings table: alternating rows followed by a thin divider.
internal fun StandingsTableRowContent(
    standings: List<Standing>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    StandingRow(standings[index], index % 2 == 0)
    HorizontalDivider(thickness = 0.5.dp, color = Color.White.copy(alpha = 0.05f))
}
