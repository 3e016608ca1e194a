/*
 * Draws the inner content of an add action placed in a row: a small accent-tinted plus icon, a 4
 * dp gap, then the localized add label in semibold accent text.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import norrarix.ott.R

@Composable
fun RowScope.AddTextButtonContent() {
    // The icon has a null content description, so accessibility services read only the label text
    // beside it.
    Icon(
        imageVector = Icons.Filled.Add,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = ThemeColors.accent
    )
    Spacer(Modifier.width(4.dp))
    Text(
        text = stringResource(R.string.xt_action_add),
        color = ThemeColors.accent,
        fontWeight = FontWeight.SemiBold,
    )
}
