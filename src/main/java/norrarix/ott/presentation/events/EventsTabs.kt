/*
 * Draws one Material 3 tab for each label and icon pair. The selected index lives in a
 * MutableIntState that the caller owns, so a click writes this tab's position back and every tab
 * recomposes from the same value.
 */
package norrarix.ott.presentation.events

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.core.ThemeColors

@Composable
internal fun EventsTabs(
    tabs: List<Pair<String, ImageVector>>,
    selectedTabState: MutableIntState
) {
    // The list position serves as the tab's identity, so reordering the tabs changes which tab a
    // stored index selects.
    tabs.forEachIndexed { i, (label, icon) ->
        val selected = selectedTabState.intValue == i
        Tab(
            selected = selected,
            onClick = { selectedTabState.intValue = i },
            text = {
                Text(
                    text = label,
                    color = if (selectedTabState.intValue == i) ThemeColors.selectedColor else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                    fontWeight = if (selectedTabState.intValue == i) FontWeight.Bold else FontWeight.Normal
                )
            },
            icon = {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = if (selectedTabState.intValue == i) ThemeColors.selectedColor else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        )
    }
}
