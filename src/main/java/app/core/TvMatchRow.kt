/*
 * Draws one match as a focusable row, with a local flag that follows focus and switches the fill
 * and the accent border. The middle column shows the score, or the kick-off time when there is
 * none, and adds the minute for live matches. Two TeamCell calls place each team's logo and name
 * on either side of it.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import norrarix.ott.presentation.events.YsMatchItem

/**
 * One match of the TV events list: home team, score (or kick-off time) and away team. The row is a
 * D-pad stop; [defaultFocusRequester] lets the list give it the first focus.
 */
@Composable
fun TvMatchRow(item: YsMatchItem, defaultFocusRequester: FocusRequester) {
    // Set by onFocusChanged below, this flag decides both the fill and the border colour.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    // Modifier order matters here. The first padding sits outside the fill as a gap between rows.
    // The focus modifiers come before focusable so they observe its focus. The last padding is
    // inner space inside the border.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 4.dp)
            .focusRequester(defaultFocusRequester)
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .background(if (focused) ThemeColors.surfaceVariant else ThemeColors.surface, shape)
            .border(2.dp, if (focused) ThemeColors.accent else Color.Transparent, shape)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Both team cells take weight 1, so they split the width left after the 96dp centre column
        // equally and the score stays centred.
        TeamCell(item.homeName, item.homeLogo, Modifier.weight(1f), TextAlign.End)
        Column(Modifier.width(96.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // A score of "2-1" is shown as is, while a null or blank score falls back to
            // item.time.
            Text(
                text = item.score?.takeIf { it.isNotBlank() } ?: item.time,
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            // A live match shows its minute under the score.
            if (item.isLive) {
                // A null minute shows as an empty line.
                Text(item.minute.orEmpty(), color = ThemeColors.accent, fontSize = 12.sp, maxLines = 1)
            }
        }
        TeamCell(item.awayName, item.awayLogo, Modifier.weight(1f), TextAlign.Start)
    }
}

@Composable
private fun TeamCell(name: String, logo: String, modifier: Modifier, align: TextAlign) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp, if (align == TextAlign.End) Alignment.End else Alignment.Start),
    ) {
        // The label is defined once, so both branches draw the same text and differ only in its
        // order against the logo.
        val label: @Composable () -> Unit = {
            Text(
                text = name,
                color = Color.White,
                fontSize = 15.sp,
                textAlign = align,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The logos sit on the outer edges, the names next to the score.
        if (align == TextAlign.End) {
            // The logo is decorative, so it carries no content description.
            AsyncImage(model = logo, contentDescription = null, modifier = Modifier.size(32.dp))
            label()
        } else {
            label()
            AsyncImage(model = logo, contentDescription = null, modifier = Modifier.size(32.dp))
        }
    }
}
