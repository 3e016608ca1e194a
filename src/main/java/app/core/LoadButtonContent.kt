/*
 * Lays out the load button's content: a download icon, a 10-unit gap and the bold 16sp load label.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import norrarix.ott.R

/**
 * A RowScope extension, so it can only be called inside a row scope such as a button's content
 * slot.
 */
@Composable
private fun RowScope.LoadButtonContent() {
    Icon(imageVector = Icons.Filled.CloudDownload, contentDescription = null)
    SpacerHelper.spacer(10, Modifier)
    Text(text = stringResource(R.string.xt_action_load), fontSize = 16.sp, fontWeight = FontWeight.Bold)
}
