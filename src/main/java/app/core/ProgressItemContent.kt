/*
 * Grid item content: a 28 dp circular progress indicator in the theme's primary color, centered in
 * a full-width box with 16 dp padding on every side.
 */
package app.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyGridItemScope.ProgressItemContent() {
    // Inside a grid cell, fillMaxWidth takes the cell's width, so the indicator is centered within
    // that cell.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(16.dp), contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            Modifier.size(28.dp), color = ThemeColors.primary
        )
    }
}
