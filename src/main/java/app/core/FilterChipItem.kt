/*
 * Renders a filter chip inside a lazy list. The chip shows as selected while selectedFilterState
 * holds null, which means no specific filter is chosen. A click runs an ActionDispatcher built
 * from the view model, the shared state and the value 10. The label is built from two decodeString
 * results.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import norrarix.ott.presentation.movies.MoviesViewModel

class FilterChipItem(
    private val viewModel: MoviesViewModel,
    private val selectedFilterState: MutableState<Int?>
) {

    @Composable
    fun LazyItemScope.Content() {
        // Only a null value marks this chip as selected, so any stored filter number deselects it.
        val isSelected = selectedFilterState.value == null
        // Keyed on viewModel, so the same dispatcher is reused across recompositions and is
        // rebuilt only when the view model changes.
        val onClick = remember(viewModel) { ActionDispatcher(viewModel, selectedFilterState, 10) }
        FilterChip(
            selected = isSelected,
            onClick = { onClick() },
            label = {
                Text(
                    decodeString("aCyvPwiyEWiwso5a", 2294) + decodeString("bCHyWFtM218ORKi6", 2468),
                    style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Medium)
                )
            },
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = ThemeColors.Accent,
                selectedLabelColor = Color.White
            )
        )
    }
}
