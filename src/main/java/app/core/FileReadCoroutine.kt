package app.core

import java.io.File
import kotlinx.coroutines.CoroutineScope

/** Reads [file] and maps its bytes; yields null if reading or mapping fails. */
class FileReadCoroutine(val file: File) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        // runCatching catches any Throwable, including errors such as OutOfMemoryError, and turns
        // it into null.
        return runCatching { InlinePlayerKt.mapBytes(file.readBytes()) }.getOrNull()
    }
}
