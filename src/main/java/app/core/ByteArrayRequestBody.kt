/*
 * Request body over a region of a byte array: it reports the given type and length and passes the
 * offset, length and array to the sink.
 */
package app.core

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

class ByteArrayRequestBody(
    private val contentType: MediaType?,
    private val content: ByteArray,
    private val contentLength: Int,
    private val offset: Int,
) : RequestBody() {
    override fun contentType() = contentType

    override fun contentLength() = contentLength.toLong()

    override fun writeTo(sink: BufferedSink) {
        sink.write(content, offset, contentLength)
    }
}
