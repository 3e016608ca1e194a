/*
 * Row content that shows the close-app label in bold 18 sp text. The text is accent-coloured while
 * the highlighted state is true and white otherwise.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import norrarix.ott.R

internal class MaintenanceCloseLabel(private val highlighted: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Reading highlighted.value during composition makes the label recompose whenever the flag
        // changes.
        Text(
            text = stringResource(R.string.maintenance_close_app),
            color = if (highlighted.value) ThemeColors.accent else Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
