/*
 * Drives an HTTP/2-style connection's reader on one thread. It reads the preface and then frames
 * until the reader reports the end, then always closes the connection with codes that match how
 * the loop ended.
 */
package app.core

import java.io.IOException

class ReaderLoop(
    private val connection: Connection,
    private val reader: FrameReader,
) : () -> Unit, FrameHandler {
    override fun invoke() {
        // These defaults remain for non-IO exceptions, since finally still closes with
        // INTERNAL_ERROR.
        var errorCode = ErrorCode.INTERNAL_ERROR
        var streamErrorCode = ErrorCode.INTERNAL_ERROR
        var thrown: IOException? = null
        try {
            reader.readConnectionPreface(this)
            while (reader.nextFrame(false, this)) {
            }
            // A clean end of input closes the connection normally and cancels open streams.
            errorCode = ErrorCode.NO_ERROR
            streamErrorCode = ErrorCode.CANCEL
        } catch (e: IOException) {
            thrown = e
            // A read failure is reported as a protocol error on both the connection and its
            // streams.
            errorCode = ErrorCode.PROTOCOL_ERROR
            streamErrorCode = ErrorCode.PROTOCOL_ERROR
        } finally {
            connection.close(errorCode, streamErrorCode, thrown)
            TlsUtil.closeQuietly(reader)
        }
    }
}
