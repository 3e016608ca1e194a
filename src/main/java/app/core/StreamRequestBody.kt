/*
 * Supplies an HTTP request body from either a file or in-memory byte content, chosen by type: 0
 * means the body is a File, and any other value means ByteContent.
 */
package app.core

import java.io.File
import java.io.FileInputStream
import app.core.dU
import app.core.p9

/** Request body backed by a file or by byte content. */
class StreamRequestBody(
    private val contentType: MediaType2,
    private val body: Any,
    private val type: Int
) : dU() {

    override fun contentLength(): Long {
        return when (type) {
            0 -> (body as File).length()
            else -> (body as ByteContent).d().toLong()
        }
    }

    override fun contentType() = contentType

    override fun writeTo(sink: p9) {
        when (type) {
            0 -> {
                // The use block closes the source after the copy, even when writing throws.
                StreamBackedSource(FileInputStream(body as File), IoTimeout.NONE).use { source ->
                    sink.c0(source)
                }
            }
            else -> {
                sink.T(body as ByteContent)
            }
        }
    }
}
