/*
 * Parses a subtitle file into cues, giving null if reading or parsing throws.
 */
package app.core

import java.io.File

class FileReadCoroutine2(private val file: File) {
    suspend fun read(): List<SubtitleCue>? =
        runCatching { parseSubtitleText(file.readText()) }.getOrNull()
}
