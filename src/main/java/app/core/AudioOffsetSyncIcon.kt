/*
 * Draws an 18 dp sync icon in white at 70% alpha, with its accessibility label read from a string
 * resource; it takes no parameters, so every call renders the same icon.
 */
package app.core

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import norrarix.ott.R

@Composable
fun AudioOffsetSyncIcon() {
    Icon(
        imageVector = Icons.Filled.Sync,
        contentDescription = stringResource(R.string.cd_audio_offset_sync),
        modifier = Modifier.size(18.dp),
        tint = Color.White.copy(alpha = 0.7f),
    )
}
