/*
 * Loads a subtitle file from the local disk for the selected video link and writes the result into
 * shared Compose state. load picks the link whose url matches selectedUrl, or falls back to the
 * first link. It stops early on a blocked provider, an already loaded subtitle, a blank path or a
 * missing or empty file. A successful parse on the IO dispatcher is handed to setLocalSubtitle.
 */
package app.core

import android.net.Uri
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.remote.subtitles.OpenSubtitle

class SubtitleLoader(
    private val links: List<VideoLink>,
    private val selectedUrl: MutableState<String?>,
    private val subtitle: MutableState<OpenSubtitle?>,
    private val subtitleState: MutableState<SubtitleLoadState?>,
    private val position: MutableState<Long>,
    private val selectedSubtitle: MutableState<SelectedSubtitle?>,
    private val loadedName: MutableState<String?>,
) {
    suspend fun load() {
        val link = links.firstOrNull { it.url == selectedUrl.value } ?: links.firstOrNull()
        // For these two providers, load clears the subtitle, its load state, the selection and the
        // position back to 0, then stops. loadedName is left as it is.
        if (link?.provider == "Prime 4U" || link?.provider == "Prime AR Sub") {
            subtitle.value = null
            subtitleState.value = null
            position.value = 0L
            selectedSubtitle.value = null
            return
        }
        // An already set subtitle is kept, so calling load again does not reparse the file.
        if (subtitle.value != null || link == null) return

        val rawSubUrl = link.subtitleUrl?.trim()
            ?.takeIf { it.isNotBlank() }
            ?: return
        val localPath = if (rawSubUrl.startsWith("file://")) Uri.parse(rawSubUrl).path else rawSubUrl
        if (localPath.isNullOrBlank()) return
        val localFile = File(localPath)
        if (!localFile.exists() || localFile.length() == 0L) return

        val localSubs = withContext(Dispatchers.IO) { parseSubtitles(localFile) }
        // A null or empty parse result leaves every state unchanged.
        if (!localSubs.isNullOrEmpty()) {
            setLocalSubtitle(
                subtitle = subtitle,
                subtitleState = subtitleState,
                position = position,
                selectedSubtitle = selectedSubtitle,
                loadedName = loadedName,
                file = localFile,
                name = localFile.name,
                subs = localSubs,
            )
        }
    }
}
