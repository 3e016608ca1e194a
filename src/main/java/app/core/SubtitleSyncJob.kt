package app.core

import androidx.compose.runtime.MutableState
import androidx.media3.common.text.Cue
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.delay

class SubtitleSyncJob(
    private val player: ExoPlayer,
    private val cueRanges: List<CueRange>,
    private val playerViewState: MutableState<PlayerView?>,
    private val offsetState: MutableState<Long> // ms
) {
    // Every 150 ms, pushes the cues active at the offset playback position
    // to the SubtitleView, only when they differ from the last ones pushed.
    suspend fun run() {
        var lastApplied: List<Cue>? = null
        while (true) {
            // While no view is attached, nothing is pushed and lastApplied is kept.
            val subtitleView = playerViewState.value?.subtitleView
            if (subtitleView != null) {
                // A positive offset delays subtitles: at 10000 ms with offset 500, the cues for
                // 9500 ms show.
                val adjustedPos = player.currentPosition - offsetState.value
                val activeCues: List<Cue> = cueRanges
                    .filter { adjustedPos in it.startMillis..<it.endMillis }
                    .map { it.cue }
                // Lists are compared element by element. The loop ends only when the coroutine is
                // cancelled at delay.
                if (activeCues != lastApplied) {
                    subtitleView.setCues(activeCues)
                    lastApplied = activeCues
                }
            }
            delay(150L)
        }
    }
}
