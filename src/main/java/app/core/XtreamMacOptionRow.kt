/*
 * Draws one option row made of an Ethernet-settings icon tile, a bold title, a one-line
 * description and a trailing add icon. The selected flag changes only colours and alphas, never
 * the layout, so the row keeps the same size whether or not it is selected.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.SettingsEthernet
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import norrarix.ott.R

/**
 * Declaring invoke as an operator lets callers write XtreamMacOptionRow(selected) as if it were a
 * composable function.
 */
object XtreamMacOptionRow {
    @Composable
    operator fun invoke(selected: Boolean) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When selected, both the tint and the background are white, with the background at
            // 0.18 alpha. When not selected, both use ThemeColors.Primary, with the background at
            // 0.14 alpha.
            TvXtreamComponents.iconTile(
                icon = Icons.Filled.SettingsEthernet,
                iconTint = if (selected) Color.White else ThemeColors.Primary,
                bg = (if (selected) Color.White else ThemeColors.Primary).copy(alpha = if (selected) 0.18f else 0.14f)
            )
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives this column all the width the tile, the spacer and the icon leave
            // free, which pushes the add icon to the row's end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // With maxLines set to 1 and no overflow given, a long title is clipped at the
                // column edge rather than ellipsized.
                Text(
                    text = stringResource(R.string.xt_option_mac),
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
                // The description is brighter when selected, at 0.85 alpha against 0.55 when not
                // selected. Text that does not fit ends with an ellipsis.
                Text(
                    text = stringResource(R.string.xt_option_mac_desc),
                    color = Color.White.copy(alpha = if (selected) 0.85f else 0.55f),
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // A null contentDescription leaves this icon out of accessibility announcements, so
            // only the two texts describe the row.
            Icon(
                imageVector = Icons.Filled.Add,
                tint = Color.White,
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
        }
    }
}
