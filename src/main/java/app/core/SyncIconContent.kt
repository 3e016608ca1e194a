/*
 * Draws a closed-caption icon with a small sync badge over its lower-right corner, labelled with
 * the player sync-button string; later Box children paint over earlier ones.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ClosedCaption
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import norrarix.ott.R

@Composable
private fun SyncIconContent() {
    Box(
        modifier = Modifier.size(30.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // At 26 dp inside the 30 dp box, this leaves a 4 dp strip to the right and below for the
        // badge.
        Icon(
            imageVector = Icons.Filled.ClosedCaption,
            contentDescription = stringResource(R.string.player_sync_button_label),
            modifier = Modifier
                .size(26.dp)
                .align(Alignment.TopStart),
            tint = Color.White,
        )
        // Background comes before padding, so the dark circle fills all 15 dp while the glyph sits
        // 1 dp inside it.
        Icon(
            imageVector = Icons.Filled.Sync,
            contentDescription = null,
            modifier = Modifier
                .size(15.dp)
                .align(Alignment.BottomEnd)
                .background(Color.Black.copy(alpha = 0.75f), CircleShape)
                .padding(1.dp),
            tint = Color.White,
        )
    }
}
