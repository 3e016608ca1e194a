package app.core

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Detects taps in a pointer input scope and invokes [onTap] for each one.
 */
class TapGestureHandler(private val onTap: () -> Unit) {

    /**
     * Suspends until the pointer input scope is cancelled, so call it inside pointerInput.
     */
    suspend fun PointerInputScope.detect() {
        detectTapGestures(onTap = { onTap() })
    }
}
