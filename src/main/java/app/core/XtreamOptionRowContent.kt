/*
 * Draws the content of one option row for TV focus navigation: an icon tile, a title with a
 * one-line description, and a trailing add icon. The focused flag is the only input; it switches
 * the tile colours and the description's opacity, so the row looks brighter while it has focus.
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
import androidx.compose.material.icons.filled.Dns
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

object XtreamOptionRowContent {
    @Composable
    operator fun invoke(focused: Boolean) {
        // Focused rows use white for the tile and its tint, and unfocused rows use the theme's
        // muted colour.
        val bg = if (focused) Color.White else ThemeColors.muted
        val tileAlpha = if (focused) 0.18f else 0.14f
        // Same base colour as bg but made translucent, 0.18 alpha when focused and 0.14 otherwise.
        val tileTint = (if (focused) Color.White else ThemeColors.muted).copy(alpha = tileAlpha)
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TvXtreamComponents.iconTile(Icons.Filled.Dns, bg, tileTint)
            Spacer(Modifier.width(12.dp))
            // The weight lets the text column take all space left over, which keeps the add icon
            // pinned to the row's end.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = stringResource(norrarix.ott.R.string.xt_option_code),
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
                // The description is ellipsized on a single line, and its opacity drops from 0.85
                // to 0.55 when the row loses focus.
                Text(
                    text = stringResource(norrarix.ott.R.string.xt_option_code_desc),
                    color = Color.White.copy(alpha = if (focused) 0.85f else 0.55f),
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Icon(
                imageVector = Icons.Filled.Add,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.size(20.dp),
            )
        }
    }
}
