/*
 * Draws a compact rounded label holding an icon and one line of text on a faint tinted fill, with
 * its colours chosen by whether it sits on the TV screen or in the phone theme.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A small pill with an icon and a count, e.g. "12 Channels"; [tv] uses the TV screen's colours. */
@Composable
fun StatChip(icon: ImageVector, text: String, tv: Boolean) {
    // On TV the icon and the text share the description colour over a faint white fill. Elsewhere
    // the text takes onSurfaceVariant, while the icon and the fill use the accent colour.
    val tint = if (tv) TvXtreamComponents.descriptionColor else MaterialTheme.colorScheme.onSurfaceVariant
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (tv) Color.White.copy(alpha = 0.06f) else ThemeColors.accent.copy(alpha = 0.12f))
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No content description, because the text beside the icon already carries the meaning for
        // accessibility.
        Icon(icon, contentDescription = null, tint = if (tv) tint else ThemeColors.accent, modifier = Modifier.size(14.dp))
        Spacer(Modifier.width(4.dp))
        Text(text, color = tint, fontSize = 12.sp, maxLines = 1)
    }
}
