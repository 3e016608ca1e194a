/*
 * Applies the speed state to the current player and does nothing while the player state holds
 * null.
 */
package app.core

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.exoplayer.ExoPlayer

class SetPlaybackSpeedEffect(val player: State<ExoPlayer?>, val speed: MutableState<Float>) {

    suspend fun invoke(){
        player.value?.setPlaybackSpeed(speed.value)
    }

}
