/*
 * Downloads one chosen subtitle and updates the picker's Compose state from the result. run
 * suspends on downloadSubtitle, which gets the list, selection, loading and downloading states. It
 * then clears successState; on success it hides the picker, closes the dialog and requests player
 * focus, otherwise it shows a localized failure message.
 */
package app.core

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import norrarix.ott.R
import norrarix.ott.data.remote.subtitles.OpenSubtitle

class SubtitleDownloadLambda(
    private val subtitle: OpenSubtitle,
    private val context: Context,
    private val subtitleListState: MutableState<List<OpenSubtitle>>,
    private val selectedState: MutableState<OpenSubtitle?>,
    private val loadingState: MutableState<Boolean>,
    private val downloadingState: MutableState<Boolean>,
    private val successState: MutableState<Boolean>,
    private val visibleState: MutableState<Boolean>,
    private val dialogState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val focusRequester: FocusRequester,
    private val errorMessage: MutableState<String?>,
) {

    suspend fun run() {
        val success = downloadSubtitle(
            context,
            subtitleListState,
            selectedState,
            loadingState,
            downloadingState,
            subtitle,
        )
        // Cleared on both outcomes, once the download has returned.
        successState.value = false
        if (success) {
            // Close the subtitle picker and give focus back to the player.
            visibleState.setBooleanState(false)
            dialogState.value = false
            requestFocusAsync(scope, focusRequester)
        } else {
            // Read through AppContextHolder rather than the context field; on success errorMessage
            // is left unchanged.
            errorMessage.value = AppContextHolder.instance.getString(R.string.player_subtitle_download_failed)
        }
    }
}
