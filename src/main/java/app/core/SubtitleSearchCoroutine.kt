/*
 * Tries each subtitle in list order through downloadSubtitle, sharing the selection, searching,
 * progress and result states with it. Before each attempt it stops if selectedSubtitle already
 * holds a value. After the first successful download it sets doneState to true and returns. If
 * none succeeds, doneState is left unchanged.
 */
package app.core

import android.content.Context
import androidx.compose.runtime.MutableState
import norrarix.ott.data.remote.subtitles.OpenSubtitle

class SubtitleSearchCoroutine(
    private val subtitles: List<OpenSubtitle>,
    private val selectedSubtitle: MutableState<OpenSubtitle?>,
    private val context: Context,
    private val isSearching: MutableState<Boolean>,
    private val progressState: MutableState<Any?>,
    private val resultState: MutableState<Any?>,
    private val doneState: MutableState<Boolean>
) {
    suspend fun search() {
        for (sub in subtitles) {
            if (selectedSubtitle.value != null) break
            val success = downloadSubtitle(
                context,
                selectedSubtitle,
                isSearching,
                progressState,
                resultState,
                sub
            )
            if (success) {
                setBooleanState(doneState, true)
                return
            }
        }
    }
}
