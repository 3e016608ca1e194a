/*
 * Bundles the player view model with the Compose state holders for seek, volume, brightness, lock,
 * fullscreen and dub key, and hands them all to a GestureInputTask that awaitEachGesture runs for
 * each gesture.
 */
package app.core

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import norrarix.ott.presentation.details.InlinePlayerViewModel

class PlayerGestureHandler(
    private val viewModel: InlinePlayerViewModel,
    private val seekState: MutableState<Float?>,
    private val volumeState: MutableState<Float?>,
    private val brightnessState: MutableState<Float?>,
    private val lockState: MutableState<Boolean>,
    private val fullscreenState: MutableState<Boolean>,
    private val dubKeyState: MutableState<String>,
) {
    /**
     * Must be called inside a pointer-input block, and suspends there until that block is
     * cancelled.
     */
    suspend fun PointerInputScope.handleGestures() {
        awaitEachGesture(
            GestureInputTask(viewModel, seekState, volumeState, brightnessState, lockState, fullscreenState, dubKeyState)
        )
    }
}
