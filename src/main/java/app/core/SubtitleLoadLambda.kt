/*
 * Resolves the URL in subtitleUrlState to a File, parses it into cues, and publishes the file, the
 * cues and a loaded flag through the Compose states it receives. It stops at once when there is no
 * URL or openSubtitleState already holds a value. When a download yields no usable cues, the same
 * states go to the view model's loadMatchingSubtitles to fill.
 */
package app.core

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.io.File
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.remote.subtitles.OpenSubtitle
import norrarix.ott.data.remote.subtitles.SubtitleManager
import norrarix.ott.presentation.details.InlinePlayerViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the subtitle at the current URL, from a local file or by download, and shows it inline when it
 * looks usable; otherwise falls back to loading matching subtitles.
 */
class SubtitleLoadLambda(
    private val context: Context,
    private val videoLink: VideoLink?,
    private val subtitleUrlState: State<String?>,
    private val openSubtitleState: MutableState<OpenSubtitle?>,
    private val subtitleFileState: MutableState<File?>,
    private val subtitlesState: MutableState<List<TimedCue>?>,
    private val loadedState: MutableState<Boolean>,
    private val languageState: State<String>,
    private val viewModel: InlinePlayerViewModel,
    private val contentKey: String,
    private val selectedIndex: Int,
    private val dubGroup: Int?,
    private val dubTrack: Int?,
    private val tracksState: MutableState<List<AppAudioTrack>>,
) {
    suspend operator fun invoke() {
        val url = subtitleUrlState.value ?: return
        if (openSubtitleState.value != null) return

        val isLocal = url.startsWith("/") || url.startsWith("file://")

        val file: File? = if (isLocal) {
            val path = if (url.startsWith("file://")) Uri.parse(url).path else url
            // A null path, a missing file or a zero-length file all leave file null.
            path?.let { File(it).takeIf { f -> f.exists() && f.length() > 0L } }
        } else {
            SubtitleManager.downloadPlainSubtitle(context, url).getOrNull()
        }

        // Parsing runs on the IO dispatcher, and any exception while reading leaves cues null.
        val cues = file?.let { f ->
            withContext(Dispatchers.IO) { runCatching { f.useLines { lines -> parseCues(lines) } }.getOrNull() }
        }

        val doRender = cues?.let { c ->
            if (isLocal) {
                // Local files skip the letter check, so any non-empty cue list is accepted.
                c.takeIf { it.isNotEmpty() }
            } else {
                if (c.isEmpty()) null else {
                    val withLetters = c.count { cue -> cue.cue.text?.count { ch -> ch.isLetter() }?.let { n -> n >= 2 } ?: false }
                    // At least half the cues must have text with two or more letters. For example,
                    // 10 cues with 4 such give 8 < 10 and are rejected, while 5 such give 10 and
                    // pass.
                    if (withLetters * 2 < c.size) null else c
                }
            }
        }

        if (doRender != null) {
            subtitleFileState.value = file
            subtitlesState.value = doRender
            loadedState.value = true
            return
        }

        if (!isLocal) {
            // Truncated URL; the result is not used.
            url.take(80)
            val lang = languageState.value
            // A language starting with ar, together with a link whose isAlreadyArabic returns
            // true, skips the fallback fetch.
            if (lang.startsWith("ar") && videoLink?.isAlreadyArabic() == true) return
            viewModel.loadMatchingSubtitles(
                contentKey, selectedIndex, dubGroup, dubTrack,
                context, openSubtitleState, subtitleFileState, tracksState, subtitlesState, loadedState, lang,
            )
        }
    }
}
