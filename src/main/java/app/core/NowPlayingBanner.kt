/*
 * Draws one rounded notice row, with an icon and up to two lines of text, placed by the caller's
 * modifier over the navigation graph. The only thing it takes from the route is whether it starts
 * with "player", which sets how high the row sits. Nothing is drawn while the text is blank, so
 * the caller shows or hides the notice just by changing that text.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.GppMaybe
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/**
 * The notice drawn over the phone graph at the bottom centre while the security checks have found
 * a threat: it names what was found until the process ends.
 */
object NowPlayingBanner {
    @Composable
    fun Banner(
        navController: NavController,
        currentRoute: String,
        nowPlayingText: String,
        modifier: Modifier = Modifier,
    ) {
        // Blank or empty text gives no notice at all, so the banner can stay in the tree and be
        // cleared by passing an empty string.
        if (nowPlayingText.isBlank()) return
        // Player routes have no bottom bar, so the notice sits lower there.
        val onPlayer = currentRoute.startsWith("player")
        // Modifier order matters here. The inset and the outer padding sit outside the background,
        // so the coloured box starts above the navigation bar. The second padding spaces the
        // content inside it. For example, off a player route the box sits 88 dp above the
        // navigation bar inset, and on a player route only 16 dp.
        Row(
            modifier = modifier
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = if (onPlayer) 16.dp else 88.dp)
                .widthIn(max = 520.dp)
                .background(Color(0xE6B00020), RoundedCornerShape(14.dp))
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The icon is decorative: a null contentDescription leaves only the text for
            // accessibility services.
            Icon(Icons.Outlined.GppMaybe, contentDescription = null, tint = Color.White, modifier = Modifier.size(20.dp))
            // Text longer than two lines ends with an ellipsis, and the row is capped at 520 dp
            // wide, so a long message cannot cover the screen.
            Text(
                text = nowPlayingText,
                color = Color.White,
                fontSize = 13.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
