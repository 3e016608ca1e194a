/*
 * Connects vertical drag gestures on a pointer input scope to a GestureHandler, giving it the
 * audio manager, the window and the shared Compose states for volume, brightness, gesture
 * activity, hint text, overlay visibility and seed.
 */
package app.core

import android.media.AudioManager
import android.view.Window
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

class PlayerGestureHandler2(
        private val audioManager: AudioManager,
        private val tag: String,
        private val window: Window,
        private val key: String,
        private val volume: MutableFloatState,
        private val brightness: MutableFloatState,
        private val isGestureActive: MutableState<Boolean>,
        private val gestureHint: MutableState<String>,
        private val overlayVisible: MutableState<Boolean>,
        private val gestureSeed: MutableFloatState,
) {
    suspend fun detect(lifecycle: PointerInputScope) {
        // A new GestureHandler is built on each detect call, with the scope passed first; the
        // MutableState objects are passed as references, so any writes it makes are seen by
        // whatever reads them.
        val listener =
                GestureHandler(
                        lifecycle,
                        audioManager,
                        tag,
                        window,
                        key,
                        volume,
                        brightness,
                        isGestureActive,
                        gestureHint,
                        overlayVisible,
                        gestureSeed,
                )
        // detectVerticalDragGestures keeps suspending while the pointer input block runs, so
        // detect does not return on its own.
        lifecycle.detectVerticalDragGestures(onVerticalDrag = listener)
    }
}
