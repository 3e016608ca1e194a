/*
 * Draws the playback-error card: an accent error icon, a title, a subtitle chosen by whether the
 * failure was rate limiting, and a row with retry and dismiss buttons. Each button is a focusable
 * Surface that keeps its own focus flag in remembered state, recolors when focused, and fires its
 * callback both from a click and from a key handler. Only the dismiss button carries the given
 * FocusRequester, so callers that request focus land on dismiss rather than retry.
 */
package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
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
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import norrarix.ott.R

private class ErrorOverlayContent(
    private val isRateLimited: Boolean,
    private val onRetry: () -> Unit,
    private val focusRequester: FocusRequester,
    private val onDismiss: () -> Unit,
) {
    /**
     * Declared as a ColumnScope extension, so it can only be called from inside a Column's
     * content.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                Icons.Filled.ErrorOutline,
                null,
                Modifier.size(40.dp),
                PlayerColors.accent,
            )

            Spacer(Modifier.height(14.dp))

            Text(
                text = stringResource(R.string.player_playback_error_title),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold
            )

            Spacer(Modifier.height(6.dp))

            // isRateLimited changes only this subtitle; the title and both buttons stay the same.
            Text(
                text = stringResource(
                    if (isRateLimited) R.string.tv_player_error_subtitle_rate_limited
                    else R.string.tv_player_error_subtitle
                ),
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                lineHeight = 19.sp
            )

            Spacer(Modifier.height(22.dp))

            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Remembered inside the Row, so the flag survives recomposition and resets only
                // when the card leaves the composition.
                var retryFocused by remember { mutableStateOf(false) }
                // onFocusChanged sits before focusable so that it observes this button's focus;
                // placed after it, retryFocused would no longer follow the button. Focus raises
                // the white overlay from 8% to 18% alpha. Key events go to an EnterKeyHandler8
                // built on onRetry, while clicks call onRetry directly.
                Surface(
                    modifier = Modifier
                        .onFocusChanged { state -> retryFocused = state.isFocused }
                        .focusable()
                        .onKeyEvent(EnterKeyHandler8(onRetry))
                        .clickable { onRetry() },
                    shape = RoundedCornerShape(10.dp),
                    color = Color.White.copy(alpha = if (retryFocused) 0.18f else 0.08f),
                    content = EmptyItemRenderer.retryContent,
                )

                // Kept as a MutableState object rather than a delegated property, so the same
                // state can be handed to FocusedButtonContent, which reads the current focus from
                // it.
                val dismissFocused = remember { mutableStateOf(false) }
                // focusRequester comes first in the chain, so a focus request lands on this
                // button's focusable. The background is white while focused and the accent color
                // otherwise. Key events go to a SecondaryClickKeyHandler built on onDismiss.
                Surface(
                    modifier = Modifier
                        .focusRequester(focusRequester)
                        .onFocusChanged { state -> dismissFocused.value = state.isFocused }
                        .focusable()
                        .onKeyEvent(SecondaryClickKeyHandler(onDismiss))
                        .clickable { onDismiss() },
                    shape = RoundedCornerShape(10.dp),
                    color = if (dismissFocused.value) Color.White else PlayerColors.accent,
                ) {
                    FocusedButtonContent(dismissFocused)
                }
            }
        }
    }
}
