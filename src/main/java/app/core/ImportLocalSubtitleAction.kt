/*
 * Imports a user-picked subtitle file through SubtitleManager and, on success, installs it as the
 * player's active subtitle by updating the shared Compose states. The loading flag covers only the
 * import call. Cue parsing runs afterwards on IoDispatcher, and the menu and dialog are closed
 * last. On failure only a long toast naming the file is shown, and no subtitle state is touched.
 */
package app.core

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState

import java.io.File

import kotlinx.coroutines.withContext

import norrarix.ott.R
import norrarix.ott.data.remote.subtitles.OpenSubtitle
import norrarix.ott.data.remote.subtitles.SubtitleManager
import kotlinx.coroutines.Dispatchers

class ImportLocalSubtitleAction(
    private val ctx: Context,
    private val uri: Uri,
    private val name: String,
    private val loadingState: MutableState<Boolean>,
    private val subtitleState: MutableState<OpenSubtitle?>,
    private val subtitleFileState: MutableState<File?>,
    private val offsetState: MutableState<Long>,
    private val cuesState: MutableState<List<SubtitleCue>?>,
    private val subtitleMenuState: MutableState<Boolean>,
    private val subtitleDialogState: MutableState<Boolean>,
)  {
    suspend operator fun invoke() {
        loadingState.value = true
        val res = SubtitleManager.importUploaded(ctx, uri, name)
        loadingState.value = false
        res.onSuccess { file ->
            val cues =
                withContext(Dispatchers.IO) { parseSubtitles(file) }?.takeIf { it.isNotEmpty() }
            subtitleState.value =
                OpenSubtitle(
                    name,
                    fileId = "local:$name",
                )
            subtitleFileState.value = file
            // A newly loaded file always starts with no timing offset.
            offsetState.value = 0L
            cuesState.value = cues
            subtitleMenuState.value = false
            subtitleDialogState.value = false
        }
            .onFailure {
                Toast.makeText(
                    ctx,
                    ctx.getString(R.string.player_subtitle_file_read_failed, name),
                    Toast.LENGTH_LONG
                ).show()
            }
    }
}
