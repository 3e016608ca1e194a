/*
 * Renders the home page's loading placeholder as a single stateless composable with no parameters.
 * A themed spinner sits inside a box that spans the width, so callers can drop it into a column
 * without any layout setup of their own.
 */
package app.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Home page loading indicator: a circular progress indicator centred in a
 * full-width box with vertical padding.
 *
 * Usage:
 * ```
 * HomeLoadingContent()
 * ```
 */
@Composable
fun HomeLoadingContent() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The colour comes from ThemeColors rather than the Material default, so changing that
        // value restyles every home loading spinner.
        CircularProgressIndicator(color = ThemeColors.progressIndicatorColor)
    }
}
