/*
 * Lays out the inside of a retry button row: an 18dp refresh icon, an 8dp gap, then the localized
 * retry label. The icon has no content description, so accessibility services announce only the
 * text. The RowScope receiver limits calls to inside a Row.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import norrarix.ott.R

@Composable
private fun RowScope.ErrorRetryButtonContent() {
    Icon(Icons.Outlined.Refresh, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text(stringResource(R.string.action_retry))
}
