/*
 * Writes a reset with a cancel code for one stream on the connection's writer, then drops that
 * stream from the connection's stream map. I/O failures are swallowed.
 */
package app.core

import java.io.IOException

internal class ResetStreamTask(
    name: String,
    private val connection: Connection,
    private val streamId: Int,
    private val errorCode: List<*>,
) : NamedResource(name, true) {

    constructor(
        name: String,
        connection: Connection,
        streamId: Int,
        errorCode: List<*>,
        finished: Boolean,
    ) : this(name, connection, streamId, errorCode)

    override fun `value`(): Long {
        try {
            connection.writer.rstStream(streamId, ErrorCode.CANCEL)
            // Removal happens only after the reset is written. If the write throws, the stream
            // stays in the map, and the lock guards the shared map.
            synchronized(connection) { connection.streams.remove(streamId) }
        } catch (e: IOException) {
        }
        return -1L
    }
}
