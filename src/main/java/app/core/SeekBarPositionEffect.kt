/*
 * When the seek bar hides, applies any pending seek position through onSeek and then clears it;
 * the effect reruns on each visibility change and does nothing while visible.
 */
package app.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState

@Composable
private fun SeekBarPositionEffect(
    seekBarVisible: MutableState<Boolean>,
    pendingSeekPosition: MutableState<Long?>,
    onSeek: (Long) -> Unit
) {
    LaunchedEffect(seekBarVisible.value) {
        if (!seekBarVisible.value) {
            pendingSeekPosition.value?.let { pos -> onSeek(pos) }
            pendingSeekPosition.value = null
        }
    }
}
