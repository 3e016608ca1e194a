/*
 * Request body over a region of a byte array: it reports the given type and length and passes the
 * offset, length and array to the sink.
 */
package app.core

class ByteArrayRequestBody(
    private val contentType: MediaType2,
    private val content: ByteArray,
    private val contentLength: Int,
    private val offset: Int,
) : RequestBody() {
    override fun contentType() = contentType

    override fun contentLength() = contentLength.toLong()

    override fun writeTo(sink: BufferedSink) {
        sink.write((offset), contentLength, content)
    }
}
