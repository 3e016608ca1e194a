package app.core

import java.io.IOException

/**
 * Task that discards the data pushed for a stream, resets that stream with
 * [ErrorCode.CANCEL] and removes it from the connection's pending pushes.
 */
class StreamCloseTask(
    name: String,
    val connection: Connection,
    val streamId: Int,
    val source: Buffer,
    val byteCount: Int,
    last: Boolean
) : NamedResource(name, true) {
    override fun getLength(): Long {
        try {
            // The pushed bytes are dropped from source before the reset, so none are ever
            // delivered.
            this.source.skip(this.byteCount.toLong())
            this.connection.writer.rstStream(this.streamId, ErrorCode.CANCEL)
            // streams is only changed while holding the connection's lock.
            synchronized(this.connection) {
                this.connection.streams.remove(this.streamId)
            }
            return -1L
        } catch (unused: IOException) {
            return -1L
        }
    }
}
