package app.core

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Waits four seconds, then sets all three flags back to false. */
class ResetStateCoroutine(
    private val first: MutableState<Boolean>,
    private val second: MutableState<Boolean>,
    private val third: MutableState<Boolean>,
) {

    suspend fun run() {
        // If cancelled during the delay, none of the flags are reset.
        delay(4000L)
        first.value = false
        second.value = false
        third.value = false
    }
}
