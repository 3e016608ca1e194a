/*
 * Draws the label of the button that opens the AdGuard settings: the localized
 * adguard_open_settings text in bold white at 14 sp with 4 dp of vertical padding.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import norrarix.ott.R

/** Текст кнопки открытия настроек AdGuard. Извлечён из AdGuardBlockerDialog.kt. */
internal object AdGuardSettingsLabel {
    /**
     * As an operator invoke on RowScope it can only be called with a RowScope receiver, for
     * example inside a Row or a Material button's content slot.
     */
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = stringResource(R.string.adguard_open_settings),
            modifier = Modifier.padding(vertical = 4.dp),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
