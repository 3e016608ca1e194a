/*
 * Reacts to a vertical drag on the player surface. The right half changes the music stream volume
 * in whole steps, and the left half changes window brightness smoothly. Both write shared state
 * that drives an overlay showing the percentage on the side being dragged.
 */
package app.core

import android.media.AudioManager
import android.view.Window
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.roundToInt

class VolumeBrightnessGesture(
        private val scope: PointerInputScope,
        private val audioManager: AudioManager,
        private val volumeFormat: String,
        private val window: Window?,
        private val brightnessFormat: String,
        private val volumeDelta: MutableFloatState,
        private val level: MutableFloatState,
        private val overlayText: MutableState<String>,
        private val overlayVisible: MutableState<Boolean>,
        private val overlayAlignment: MutableState<Alignment>,
        private val brightness: MutableFloatState
    ) : (PointerInputChange, Float) -> Unit {
        override fun invoke(change: PointerInputChange, dragAmount: Float) {
            val width = scope.size.width
            if (change.position.x > width / 2f) {
                // Subtracting the drag makes an upward drag, which has a negative amount, raise
                // the level.
                volumeDelta.floatValue -= dragAmount
                if (kotlin.math.abs(volumeDelta.floatValue) >= 26f) {
                    // The floor of 1 keeps the division in the level calculation from dividing by
                    // zero.
                    val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
                    val nextVolume =
                            (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + (volumeDelta.floatValue / 26f).toInt()).coerceIn(0, maxVolume)
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nextVolume, 0)
                    level.floatValue = (nextVolume.toFloat() / maxVolume).coerceIn(0f, 1f)
                    // For example, volume 7 of 15 gives 0.4667, which is shown as 47.
                    overlayText.value = java.lang.String.format(volumeFormat, (level.floatValue * 100).roundToInt())
                    overlayVisible.value = true
                    overlayAlignment.value = Alignment.CenterEnd
                    volumeDelta.floatValue = 0f
                }
            } else {
                // A drag of 650 crosses the whole range, so an upward drag of 65 adds 0.1.
                // Brightness never goes below 0.05.
                brightness.floatValue = (brightness.floatValue - dragAmount / 650f).coerceIn(0.05f, 1f)
                if (window != null) {
                    val params = window.attributes
                    params.screenBrightness = brightness.floatValue
                    // The attributes are assigned back because the window applies a brightness
                    // change only when its attributes are set again.
                    window.attributes = params
                }
                level.floatValue = brightness.floatValue
                overlayText.value = java.lang.String.format(brightnessFormat, (brightness.floatValue * 100).roundToInt())
                overlayVisible.value = true
                overlayAlignment.value = Alignment.CenterStart
            }
        }
    }
