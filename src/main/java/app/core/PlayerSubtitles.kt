package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.content.Context
import android.net.Uri
import java.io.File
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import norrarix.ott.data.remote.subtitles.OpenSubtitle
import norrarix.ott.data.remote.subtitles.SubtitleManager

/** One subtitle cue: shown from [startMs] to [endMs] of the video. */
data class SubtitleCue(val startMs: Long, val endMs: Long, val text: String)

/** How far loading the chosen subtitle has got. */
enum class SubtitleLoadState { LOADING, LOADED, FAILED }

/** The subtitle on screen: its display name and its cues. */
data class SelectedSubtitle(val name: String, val cues: List<SubtitleCue>)

private val CUE_TIME = Regex("""(?:(\d+):)?(\d{1,2}):(\d{2})[.,](\d{1,3})\s*-->\s*(?:(\d+):)?(\d{1,2}):(\d{2})[.,](\d{1,3})""")
private val TAG = Regex("<[^>]+>|\\{\\\\[^}]*}")

private fun millis(h: String, m: String, s: String, f: String): Long =
    ((h.toLongOrNull() ?: 0L) * 3600 + m.toLong() * 60 + s.toLong()) * 1000 + f.padEnd(3, '0').toLong()

/** Cues of an SRT or WebVTT text, sorted by start; formatting tags are dropped. */
fun parseSubtitleText(text: String): List<SubtitleCue> {
    val cues = mutableListOf<SubtitleCue>()
    val lines = text.removePrefix("\uFEFF").replace("\r\n", "\n").replace('\r', '\n').split('\n')
    var i = 0
    while (i < lines.size) {
        val m = CUE_TIME.find(lines[i])
        if (m == null) { i++; continue }
        val g = m.groupValues
        val start = millis(g[1], g[2], g[3], g[4])
        val end = millis(g[5], g[6], g[7], g[8])
        i++
        val body = StringBuilder()
        while (i < lines.size && lines[i].isNotBlank()) {
            if (body.isNotEmpty()) body.append('\n')
            body.append(lines[i].replace(TAG, "").trim())
            i++
        }
        if (body.isNotBlank() && end > start) cues += SubtitleCue(start, end, body.toString())
    }
    return cues.sortedBy { it.startMs }
}

/** Cues of a subtitle file (gzip-packed files too); null when it cannot be read. */
fun parseSubtitles(file: File): List<SubtitleCue>? = runCatching {
    val bytes = file.readBytes()
    val raw = if (bytes.size > 2 && bytes[0] == 0x1f.toByte() && bytes[1] == 0x8b.toByte()) {
        GZIPInputStream(bytes.inputStream()).use { it.readBytes() }
    } else bytes
    parseSubtitleText(String(raw, Charsets.UTF_8))
}.getOrNull()

/** Cues of a subtitle at [url] (http(s), file:// or a path); empty when it cannot be had. */
suspend fun loadSubtitleCues(context: Context, url: String): List<SubtitleCue> = withContext(Dispatchers.IO) {
    val file = if (url.startsWith("http")) {
        SubtitleManager.downloadPlainSubtitle(context, url).getOrNull()
    } else {
        File(if (url.startsWith("file://")) Uri.parse(url).path.orEmpty() else url)
    }
    file?.let { parseSubtitles(it) }.orEmpty()
}

/** Makes a local subtitle file the one on screen and resets the sync offset. */
fun setLocalSubtitle(
    subtitle: MutableState<OpenSubtitle?>,
    subtitleState: MutableState<SubtitleLoadState?>,
    position: MutableState<Long>,
    selectedSubtitle: MutableState<SelectedSubtitle?>,
    loadedName: MutableState<String?>,
    file: File,
    name: String,
    subs: List<SubtitleCue>,
) {
    subtitle.value = OpenSubtitle(subFileName = name, subDownloadLink = file.toURI().toString())
    selectedSubtitle.value = SelectedSubtitle(name, subs)
    position.value = 0L
    loadedName.value = name
    subtitleState.value = SubtitleLoadState.LOADED
}

/** The cue shown at [positionMs], shifted by the user's sync [offsetMs]. */
fun activeCue(cues: List<SubtitleCue>, positionMs: Long, offsetMs: Long = 0L): SubtitleCue? {
    val t = positionMs - offsetMs
    return cues.lastOrNull { it.startMs <= t && t < it.endMs }
}

/** Draws the active cue at the bottom of the video. */
@Composable
fun SubtitleOverlay(cues: List<SubtitleCue>, positionMs: Long, modifier: Modifier = Modifier, offsetMs: Long = 0L) {
    val cue = activeCue(cues, positionMs, offsetMs) ?: return
    Box(modifier, contentAlignment = Alignment.BottomCenter) {
        Text(
            text = cue.text,
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .padding(bottom = 32.dp, start = 24.dp, end = 24.dp)
                .background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(6.dp))
                .padding(horizontal = 10.dp, vertical = 4.dp)
        )
    }
}
