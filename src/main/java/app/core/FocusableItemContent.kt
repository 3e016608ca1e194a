/*
 * Draws one focusable row of a list of DubVariant entries and moves focus between rows by hand.
 * Each row uses the requesters slot at its own index, so Up and Down request focus on the
 * neighbouring slot. Gaining focus sets the shared focusedState to true and scrolls the shared
 * listState to this row on the given scope. Enter, centre and click all pass the item to
 * onItemSelected.
 */
package app.core

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun FocusableItemContent(
    item: DubVariant, index: Int, items: List<DubVariant>, selectedKey: String,
    requesters: Array<FocusRequester>, scope: CoroutineScope, listState: LazyListState,
    onItemSelected: (DubVariant) -> Unit, onBack: () -> Unit, focusedState: MutableState<Boolean>
) {
    // Selection is matched by id, not by position in the list.
    val isSelected = item.id == selectedKey
    // Per-row focus flag that drives the background, scale and icon; focusedState is shared across
    // rows and is only ever set to true here.
    val foc = remember { mutableStateOf(false) }
    // A focused row grows to 103% with a non-bouncy spring; scaling in the graphics layer leaves
    // layout untouched.
    val scale by animateFloatAsState(if (foc.value) 1.03f else 1f, spring(stiffness = Spring.StiffnessMedium, dampingRatio = Spring.DampingRatioNoBouncy), label = "ds")

    Row(
        Modifier.fillMaxWidth().graphicsLayer { scaleX = scale; scaleY = scale }.clip(RoundedCornerShape(12.dp))
            .background(if (foc.value) Color(0xFFBB1818) else if (isSelected) Color(0xFFBB1818).copy(alpha = 0.15f) else Color.White.copy(alpha = 0.05f))
            .onFocusChanged { foc.value = it.isFocused; if (it.isFocused) { focusedState.value = true; scope.launch { listState.animateScrollToItem(index) } } }
            .focusRequester(requesters[index])
            .onKeyEvent { ke ->
                if (ke.type != KeyEventType.KeyDown) false else when (ke.key) {
                    // Only key-down events reach here. On the last row Down is still consumed, so
                    // focus stays put: with three items, index 2 never requests index 3.
                    Key.DirectionDown -> { if (index < items.lastIndex) requesters[index + 1].requestFocus(); true }
                    // Likewise Up on index 0 is swallowed and focus stays on the first row.
                    Key.DirectionUp -> { if (index > 0) requesters[index - 1].requestFocus(); true }
                    Key.DirectionCenter, Key.Enter -> { onItemSelected(item); true }
                    Key.Back -> { onBack(); true }
                    // Only these media keys return false and pass to outer handlers; the else
                    // branch consumes every other key-down.
                    Key.MediaFastForward, Key.MediaRewind -> false
                    else -> true
                }
            }
            .clickable { onItemSelected(item) }.padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(item.name, color = Color.White, fontSize = 15.sp, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal, overflow = TextOverflow.Ellipsis, maxLines = 1, modifier = Modifier.weight(1f))
        // The check turns white when focused so it stays visible on the solid red; an unselected
        // focused row shows a play arrow instead.
        if (isSelected) Icon(Icons.Filled.Check, null, modifier = Modifier.size(18.dp), tint = if (foc.value) Color.White else ThemeColors.accent)
        else if (foc.value) Icon(Icons.Filled.PlayArrow, null, modifier = Modifier.size(18.dp), tint = Color.White)
    }
}
