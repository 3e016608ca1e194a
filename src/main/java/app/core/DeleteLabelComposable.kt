/*
 * Shows the localized delete action label as bold text in the theme's danger color; as a RowScope
 * extension operator, it can be called only inside a row.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import norrarix.ott.R

object DeleteLabelComposable {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = stringResource(R.string.xt_action_delete),
            color = ThemeColors.danger,
            fontWeight = FontWeight.Bold,
        )
    }
}
