/*
 * Renders one season chip inside a lazy row. The invoked index picks the season, and focus drives
 * the chip's scale animation, colours and the current selection. Key events go to
 * handleSeasonKeyEvent, which receives the shared list state and the last item's focus requester.
 * Gaining focus, not only a click, calls onSeasonSelected, so moving along the row switches
 * seasons as it goes. Only index 0 attaches firstItemFocusRequester, which gives callers a target
 * for moving focus into the row.
 */
package app.core

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import norrarix.ott.R
import norrarix.ott.domain.model.Season

/** Season chip shown for each item of the season row in the season/episode browser. */
class TvSeasonItemContent(
    private val seasons: List<Season>,
    private val selectedSeason: Season?,
    private val onSeasonSelected: (Season) -> Unit,
    private val keyHandler: CoroutineScope,
    private val listState: LazyListState,
    private val firstItemFocusRequester: FocusRequester,
    private val lastItemFocusRequester: FocusRequester
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Indexes seasons directly, so an index outside 0 until seasons.size throws.
        val s = seasons[index]
        // Compares by seasonNumber rather than by identity, so a rebuilt season with the same
        // number still shows as selected; a null selectedSeason selects none.
        val isSelected = selectedSeason?.seasonNumber == s.seasonNumber
        // Remembered per item so it survives recomposition; the scale target, background, text
        // colour and weight all read it.
        var focused = remember { mutableStateOf(false) }
        // Animates between 1 and 1.08, so a focused chip grows by 8 percent.
        val chipScale by androidx.compose.animation.core.animateFloatAsState(
            targetValue = if (focused.value) 1.08f else 1f, label = "st_scale"
        )
        // The scale layer comes before clip, background and padding, so the whole chip grows,
        // padding included.
        Box(
            modifier = androidx.compose.ui.Modifier.let { m ->
                if (index == 0) m.focusRequester(firstItemFocusRequester) else m
            }
                .graphicsLayer { scaleX = chipScale; scaleY = chipScale }
                .onFocusChanged {
                    focused.value = it.isFocused
                    // Selecting on focus changes the season as soon as the remote moves onto a
                    // chip, with no press needed.
                    if (it.isFocused) onSeasonSelected(s)
                }
                .onKeyEvent(
                    handleSeasonKeyEvent(
                        scope, keyHandler,
                        lastItemFocusRequester, listState
                    )
                )
                .clip(RoundedCornerShape(8.dp))
                .background(
                    if (focused.value) AccentColor else Color.White.copy(alpha = if (isSelected) 0.9f else 0.65f)
                )
                .clickable {
                    onSeasonSelected(s)
                }
                .padding(horizontal = 16.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.detail_season_short, s.seasonNumber),
                color = when {
                    focused.value -> Color.White
                    // Focus wins over selection, so a focused selected chip shows white text on
                    // the accent background.
                    isSelected -> AccentColor
                    else -> Color.Black
                },
                fontSize = 14.sp,
                fontWeight = if (isSelected || focused.value) FontWeight.Bold else FontWeight.Medium
            )
        }
    }
}
