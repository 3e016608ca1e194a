/*
 * Listens for taps in a pointer input scope, handing detectTapGestures a handler built from the
 * callback.
 */
package app.core

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.PointerTapGestures(onTap: () -> Unit): Unit {
    return detectTapGestures(onTap = ActionInvoker(onTap, 1))
}
