/*
 * Draws a bold, centred 13 sp episode caption from the localized episode word and the number,
 * coloured by a selection flag held in shared state.
 */
package app.core

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import norrarix.ott.R

// EpisodeLabel: episode label of a TvEpisodeRow card (e.g. "Episode 3").
// White text while the state is set, black otherwise.
class EpisodeLabel(
    val episodeNumber: Int,
    val isSelected: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // With a resource text of "Episode" and episodeNumber 3, the label reads "Episode 3".
        val label = "${stringResource(R.string.detail_episode)} $episodeNumber"
        // Reading value during composition subscribes this call, so flipping the state recomposes
        // the text in its new colour.
        val textColor = if (isSelected.value) Color.White else Color.Black
        Text(
            text = label,
            fontWeight = FontWeight.Bold,
            color = textColor,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(vertical = 6.dp)
        )
    }
}
