/*
 * Draws one row of a D-pad-driven episode list and handles its keys. Each invoke call renders the
 * item at the given index. The row's own focus state drives a springy scale and a background
 * colour animation. Key events move focus through the shared requesters array, select the episode
 * or go back. The requesters array needs one attached FocusRequester per row, because each row
 * registers requesters[index] and its arrow keys request index minus or plus one.
 */
package app.core

import android.view.KeyEvent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * All rows share this data. selectedIndex marks the row shown as current, which is separate from
 * the row that has focus, and onSelect receives the Episode of the row that was activated.
 */
class FocusableListItem(private val items: List<Episode>, private val selectedIndex: Int, private val requesters: Array<FocusRequester>, private val options: List<*>, private val onSelect: (Episode) -> Unit, private val onBack: () -> Unit) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val wo = items[index]; val isSelected = index == selectedIndex
        var focused by remember { mutableStateOf(false) }
        // A focused row grows to 1.03 times its size on an underdamped spring, so it overshoots a
        // little before settling; losing focus returns it to 1.
        val scale by animateFloatAsState(targetValue = if (focused) 1.03f else 1f, animationSpec = spring(dampingRatio = 0.5f), label = "epScale")
        // Focus wins over selection. A focused row fades to the accent colour in 150 ms, a
        // selected row without focus uses white at 12% alpha, and any other row uses white at 5%.
        val bg by animateColorAsState(targetValue = if (focused) ThemeColors.accent else Color.White.copy(if (isSelected) 0.12f else 0.05f), animationSpec = tween(150), label = "epBgColor")
        val source = remember { MutableInteractionSource() }
        // Scaling and clipping wrap the background, and padding comes last, so the focus, key and
        // click handlers cover the whole padded row.
        Row(modifier = Modifier.fillMaxWidth().graphicsLayer { this.scaleX = scale; this.scaleY = scale }.clip(RoundedCornerShape(12.dp)).background(bg)
            .onFocusChanged { focused = it.isFocused }
            .focusRequester(requesters[index])
            .onKeyEvent { event ->
                if (event.nativeKeyEvent.action != KeyEvent.ACTION_DOWN) return@onKeyEvent false
                // Only key-down actions are handled. Returning true consumes the event, so the
                // default focus search does not also move focus.
                when (event.nativeKeyEvent.keyCode) {
                    // Left is consumed with no action, which keeps focus from leaving the list
                    // sideways.
                    KeyEvent.KEYCODE_DPAD_LEFT -> true
                    KeyEvent.KEYCODE_DPAD_RIGHT -> { onSelect(wo); true }
                    // Down and up move focus to the neighbouring requester. At either end nothing
                    // moves, but the key is still consumed, and runCatching drops any exception
                    // from requestFocus. The downward bound is items.lastIndex, so the last row
                    // never passes focus down.
                    KeyEvent.KEYCODE_DPAD_DOWN -> { if (index < items.lastIndex) runCatching { requesters[index + 1].requestFocus() }; true }
                    KeyEvent.KEYCODE_DPAD_UP -> { if (index > 0) runCatching { requesters[index - 1].requestFocus() }; true }
                    KeyEvent.KEYCODE_BACK -> { onBack(); true }
                    else -> false
                }
            }
            .clickable(interactionSource = source, indication = null) { onSelect(wo) }
            .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(36.dp).background(if (focused) Color.White.copy(0.2f) else if (isSelected) ThemeColors.accent else Color.Black.copy(0.3f), RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center
            ) {
                // The badge shows a play icon only on the selected row while it lacks focus;
                // otherwise it shows the 1-based number, so index 0 reads 1.
                if (isSelected && !focused) Icon(Icons.Filled.PlayArrow, null, modifier = Modifier.size(18.dp), tint = Color.White)
                else Text("${index + 1}", color = if (focused) Color.White else Color.White.copy(0.5f), fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(wo.title, color = if (focused || isSelected) Color.White else Color.White.copy(0.8f), fontSize = 15.sp, fontWeight = if (focused || isSelected) FontWeight.Bold else FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 1)
                // The second line appears only when label has visible text and differs from title,
                // so the same text is never shown twice.
                if (wo.label.isNotBlank() && wo.label != wo.title) Text(wo.label, color = Color.White.copy(if (focused) 0.8f else 0.4f), fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
            // The trailing marker is a play icon on the focused row, a small accent dot on a
            // selected row without focus, and nothing otherwise.
            if (focused) Icon(Icons.Filled.PlayArrow, null, modifier = Modifier.size(20.dp), tint = Color.White)
            else if (isSelected) Box(modifier = Modifier.size(8.dp).background(ThemeColors.accent, CircleShape))
        }
    }
}
