package app.core

import java.io.IOException

/**
 * Connection task for one stream id: kind 0 drops the id from the connection's tracked streams,
 * any other kind writes a reset for the stream and fails the connection on I/O error.
 */
class StreamTask(
    name: String,
    private val connection: Connection,
    private val streamId: Int,
    private val errorCode: ErrorCode,
    private val kind: Int  // 0 = drop tracked stream, otherwise reset it
) : NamedResource(name, true) {
    override val length: Long
        get() {
            when (kind) {
                0 -> {
                    synchronized(connection) {
                        connection.streams.remove(streamId)
                    }
                    return -1
                }
                else -> {
                    try {
                        connection.writer.resetStream(streamId, errorCode)
                    } catch (e: IOException) {
                        connection.failConnection(e)
                    }
                    return -1
                }
            }
        }
}
