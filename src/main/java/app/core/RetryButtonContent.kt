/*
 * Row content for a retry button: an 18 dp refresh icon, an 8 dp gap and the localized retry
 * label, laid out in the caller's RowScope.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import norrarix.ott.R

object RetryButtonContent {
    val instance: @Composable RowScope.() -> Unit = {
                Icon(Icons.Outlined.Refresh, null, Modifier.size(18.dp))
                Spacer(modifier = Modifier.size(8.dp))
                Text(stringResource(R.string.action_retry))
            }
}
