/*
 * Draws one episode card in a horizontal lazy row on a TV screen and connects it to its sibling
 * cards through two shared int states. When a card gains focus it records its index in focusIndex.
 * When a card is clicked it records its index in selectedIndex and passes the 1-based episode
 * number, as a string, to onSelect. The firstFocusRequester always sits on index 0. The
 * lastFocusRequester sits on the last-focused card, so outer code can send focus back to either
 * end or to where the user left off. Pressing D-pad Up moves focus out to focusRequester.
 */
package app.core

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.unit.dp
import kotlin.math.max

class TvEpisodeRowItem(
    private val itemCount: Int,
    private val selectedIndex: MutableIntState,
    private val focusIndex: MutableIntState,
    private val focusRequester: FocusRequester,
    private val firstFocusRequester: FocusRequester,
    private val lastFocusRequester: FocusRequester,
    private val label: String,
    private val onSelect: (String) -> Unit,
    private val selected: Boolean,
    private val isEnabled: Boolean
) {
    @Composable
    operator fun LazyItemScope.invoke(idx: Int) {
        val isFocused = remember { mutableStateOf(false) }
        // The card grows to 1.06× while focused; the change is animated rather than instant.
        val scale by animateFloatAsState(if (isFocused.value) 1.06f else 1.0f, label = "ep_scale")
        // The card counts as highlighted only when the shared index matches this card and the
        // caller's selected flag is also true.
        val isSelectedNow = selectedIndex.intValue == idx && selected
        // Episode numbers start at 1, so idx 0 is reported as "1".
        val episodeNum = idx + 1

        Box(
            modifier = Modifier
                .graphicsLayer { scaleX = scale; scaleY = scale }
                .width(135.dp)
                .fillMaxHeight()
                .padding(vertical = 4.dp)
        ) {
            Card(
                modifier = Modifier
                    .fillMaxSize()
                    .then(if (idx == 0) Modifier.focusRequester(firstFocusRequester) else Modifier)
                    .then(if (idx == focusIndex.intValue.coerceIn(0, max(itemCount - 1, 0))) Modifier.focusRequester(lastFocusRequester) else Modifier)
                    .onFocusChanged {
                        isFocused.value = it.isFocused
                        // Only gaining focus writes the index, so when the row loses focus the
                        // last focused card is still remembered.
                        if (it.isFocused) focusIndex.intValue = idx
                    }
                    .onKeyEvent { keyEvent ->
                        if (!isEnabled) return@onKeyEvent false
                        // Key-up events fall through unhandled, so only the press of a key acts.
                        if (keyEvent.nativeKeyEvent.action != AndroidKeyEvent.ACTION_DOWN) return@onKeyEvent false
                        when (keyEvent.nativeKeyEvent.keyCode) {
                            AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                                // Returning true consumes Up. Every other key returns false and is
                                // left to the default focus search.
                                focusRequester.requestFocus()
                                true
                            }
                            else -> false
                        }
                    }
                    .border(if (isFocused.value) 3.dp else 0.dp, if (isFocused.value) ThemeColors.accent else Color.Transparent, RoundedCornerShape(10.dp))
                    .clickable { onSelect(episodeNum.toString()); selectedIndex.intValue = idx },
                shape = RoundedCornerShape(10.dp),
                colors = CardDefaults.cardColors(containerColor = Color.Transparent)
            ) {
                EpisodeCardContent(label, isFocused, isSelectedNow, episodeNum)
            }
        }
    }
}
