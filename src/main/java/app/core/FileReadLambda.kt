package app.core

import java.io.File

/**
 * The whole file is read into memory at once before decoding starts.
 */
class FileReadLambda(private val file: File) {
    // Any failure while reading or decoding yields null.
    suspend fun run(): Any? = runCatching { decodeFileBytes(file.readBytes()) }.getOrNull()
}
