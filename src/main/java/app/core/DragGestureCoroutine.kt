package app.core

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * item is true while dragging, item2 holds the offset of the current drag and item1 the
 * accumulated offset.
 */
class DragGestureCoroutine(
    private val item: MutableState<Boolean>,
    private val item1: MutableState<Offset>,
    private val item2: MutableState<Offset>,
    private val item3: MutableState<Offset>,
    private val updated: State<(Offset) -> Unit>
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(receiver: PointerInputScope) {
        // Only item2 is clamped; a width of 300 limits item2.x to -300..300, so item1 can pass the
        // bounds over several drags. A cancelled drag resets item2 without adding it to item1.
        receiver.detectDragGestures(
            onDragStart = { item.value = true },
            onDragEnd = {
                item.value = false
                item1.value = item1.value + item2.value
                item3.value = item1.value
                item2.value = Offset.Zero
                updated.value(item1.value)
            },
            onDragCancel = {
                item.value = false
                item2.value = Offset.Zero
            },
            onDrag = { change, dragAmount ->
                change.consume()
                // Keeps the drag offset within the bounds of the pointer input area.
                val width = receiver.size.width.toFloat()
                val height = receiver.size.height.toFloat()
                val next = item2.value + dragAmount
                item2.value = Offset(next.x.coerceIn(-width, width), next.y.coerceIn(-height, height))
            })
    }
}
