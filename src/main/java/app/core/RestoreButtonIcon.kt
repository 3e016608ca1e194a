/*
 * Composable row content for a restore button: an 18 dp filled Restore icon, a SpacerHelper gap of
 * 6, then the bold, single-line restore label from string resources.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import norrarix.ott.R

@Composable
internal fun RowScope.RestoreButtonIcon() {
    // The icon has no content description, and the text that follows it carries the label.
    Icon(
        imageVector = Icons.Filled.Restore,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    SpacerHelper.space(6, Modifier)
    Text(text = stringResource(R.string.xt_action_restore), fontWeight = FontWeight.Bold, maxLines = 1)
}
