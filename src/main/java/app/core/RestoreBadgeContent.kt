/*
 * Draws the body of a restore tile. On the left is an icon tile. On the right is a column with a
 * title, a one-line description, and either an inline active chip or a filled restore action pill.
 * The compact flag chooses between the chip and the pill. The focused flag only changes colours:
 * it swaps white and the accent colour and raises the opacity of the translucent parts. Both flags
 * come from the caller, and the composable keeps no state of its own.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import norrarix.ott.R

/** Contenu compact d'une mosaïque “Restore” avec option de badge actif. */
@Composable
fun RestoreBadgeContent(focused: Boolean, compact: Boolean) {
    Row(modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        // When focused, the icon is white on a 0.18-alpha white square; otherwise it is
        // accent-coloured on a 0.14-alpha square.
        TvXtreamComponents.iconTile(
            icon = Icons.Filled.Tv,
            iconTint = if (focused) Color.White else ThemeColors.Accent,
            bg = Color.White.copy(alpha = if (focused) 0.18f else 0.14f)
        )
        Spacer(modifier = Modifier.width(12.dp))
        // Weight 1f gives the text column all the width left after the icon and the 12 dp spacer,
        // so long text is ellipsized instead of pushing the row wider.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A weight with fill false lets the title shrink to leave room for the chip, but
                // never stretch, so the chip sits right after the title text.
                Text(
                    text = stringResource(R.string.xt_restore_title),
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false)
                )
                // This test and the one below are complementary, so exactly one of the chip and
                // the action pill is ever shown.
                if (compact) {
                    Spacer(modifier = Modifier.width(8.dp))
                    TvXtreamComponents.activeChip()
                }
            }
            // The description is at 0.85 alpha when focused and 0.55 otherwise, which dims it when
            // the tile is not selected.
            Text(
                text = stringResource(R.string.xt_restore_desc),
                color = Color.White.copy(alpha = if (focused) 0.85f else 0.55f),
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            if (!compact) {
                Spacer(modifier = Modifier.height(8.dp))
                // The pill inverts on focus: white background with accent icon and label when
                // focused, accent background with white content otherwise.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(if (focused) Color.White else ThemeColors.Accent)
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.Filled.Restore, contentDescription = null, modifier = Modifier.size(16.dp), tint = if (focused) ThemeColors.Accent else Color.White)
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(stringResource(R.string.xt_action_restore), color = if (focused) ThemeColors.Accent else Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                }
            }
        }
    }
}
