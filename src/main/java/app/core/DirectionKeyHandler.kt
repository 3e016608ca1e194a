/*
 * Decides which key-down events a list row at the given index consumes (true) and which it passes
 * on (false); key-up events are never consumed.
 */
package app.core

import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class DirectionKeyHandler(
    private val index: Int,
    private val items: List<*>,
    private val onBack: () -> Unit
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override operator fun invoke(e: androidx.compose.ui.input.key.KeyEvent): Boolean {
        if (e.type != androidx.compose.ui.input.key.KeyEventType.KeyDown) return false
        return when (e.key) {
            // Consumed only on the last row, e.g. index 4 of 5 items, so focus cannot move down
            // out of the list; other rows pass it on.
            androidx.compose.ui.input.key.Key.DirectionDown -> {
                // Если мы в конце списка, то тоже "поглощаем" событие
                index == items.lastIndex
            }
            // Глотаем навигацию вправо
            androidx.compose.ui.input.key.Key.DirectionRight -> true

            // Back and Left both call onBack before consuming the event.
            androidx.compose.ui.input.key.Key.Back,
            androidx.compose.ui.input.key.Key.DirectionLeft -> {
                onBack()
                true // Событие обработано
            }
            else -> false
        }
    }
}
