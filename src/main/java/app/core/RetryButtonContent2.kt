/*
 * Lays out the content of a retry button inside a row: a refresh icon, a horizontal gap and the
 * localized retry text.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import norrarix.ott.R

@Composable
private fun RowScope.RetryButtonContent() {
    // The icon has no content description because the Text beside it carries the button's meaning
    // for accessibility.
    Icon(imageVector = Icons.Filled.Refresh, contentDescription = null, modifier = Modifier.size(18.dp))
    SpacerHelper.HorizontalSpacer(8, Modifier)
    Text(stringResource(R.string.action_retry))
}
