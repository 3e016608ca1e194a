/*
 * Lays out one server group row: a quality icon, a title above a subtitle, and a trailing chevron.
 * All three are centered vertically, with 12 dp gaps and 16 dp horizontal and 14 dp vertical
 * padding. The tint argument colors both the leading icon and the subtitle. The chevron always
 * uses the theme's onSurfaceVariant, so a caller's tint never changes it.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.HighQuality
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun ServerGroupItemContent(tint: Color, title: String, subtitle: String) {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // contentDescription is null, so accessibility services skip this icon and rely on the
        // text.
        Icon(
            imageVector = Icons.Default.HighQuality,
            contentDescription = null,
            tint = tint,
            modifier = Modifier.size(26.dp)
        )
        // weight(1f) gives the text column all width left after the two icons, which pushes the
        // chevron to the row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                title,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = subtitle,
                style = MaterialTheme.typography.labelSmall,
                color = tint
            )
        }
        // With no size modifier, the chevron keeps Icon's default size while the leading icon is
        // enlarged to 26 dp.
        Icon(
            Icons.Default.ChevronRight,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
