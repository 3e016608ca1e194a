/*
 * Holds two nullable Boolean states and a coroutine scope. On invoke it starts tap detection on
 * the given pointer scope, with a DismissAction of kind 1 built from those captures as the onTap
 * handler.
 */
package app.core

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

/** Pointer input block: a tap runs [DismissAction] with the captured states. */
internal class TapGestureLambda(
    private val isFocused: MutableState<Boolean?>,
    private val isMonthSelected: MutableState<Boolean?>,
    private val coroutineScope: CoroutineScope
) {
    suspend fun invoke(scope: PointerInputScope): Unit =
        scope.detectTapGestures(onTap = DismissAction(isFocused, isMonthSelected, coroutineScope, 1))
}
