package app.core

import java.io.File

class ReadFileAction(private val file: File) {
    suspend operator fun invoke() =
        file.runCatching { parseSubtitleText(readText()) }.getOrNull()
}
