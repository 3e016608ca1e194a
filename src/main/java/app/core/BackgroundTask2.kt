/*
 * Runs one of three scheduled jobs chosen by kind, and getLength does the job and returns when to
 * run next. Kind 0 calls send on an Ov connection's writer, kind 1 sweeps an LS connection pool
 * for idle connections to close, and other kinds invoke the payload as a function. Only kind 1 can
 * ask to run again.
 */
package app.core

import java.io.IOException
import app.core.KS
import app.core.LS
import app.core.Ov

class BackgroundTask2 : NamedResource {
    val kind: Int
    val payload: Any?

    constructor(payload: Any, kind: Int, name: String) : super(name, true) {
        this.kind = kind
        this.payload = payload
    }

    constructor(pool: LS, name: String) : this(pool, 1, name)

    // Returns the delay in nanoseconds until the next run, or -1 when no further run is needed.
    override fun getLength(): Long {
        when (kind) {
            0 -> {
                val connection = payload as Ov
                try {
                    connection.writer.send(2, 0, false)
                } catch (e: IOException) {
                    connection.fail(e)
                }
                return -1L
            }
            1 -> {
                val pool = payload as LS
                val now = System.nanoTime()
                var candidate: KS? = null
                var longestIdleDurationNs = Long.MIN_VALUE
                var idleConnectionCount = 0
                var inUseConnectionCount = 0
                for (connection in pool.connections) {
                    synchronized(connection) {
                        // A positive idleDuration result counts the connection as in use;
                        // otherwise it is idle and its age since idleAtNanos is compared.
                        if (pool.idleDuration(connection, now) > 0) {
                            inUseConnectionCount++
                        } else {
                            idleConnectionCount++
                            val idleDurationNs = now - connection.idleAtNanos
                            if (idleDurationNs > longestIdleDurationNs) {
                                longestIdleDurationNs = idleDurationNs
                                candidate = connection
                            }
                        }
                    }
                }
                val keepAliveDurationNs = pool.keepAliveNanos
                // Evicts the oldest idle connection when it has reached the keep-alive limit or
                // when there are more idle connections than maxIdle.
                if (longestIdleDurationNs >= keepAliveDurationNs || idleConnectionCount > pool.maxIdle) {
                    val toEvict = candidate!!
                    synchronized(toEvict) {
                        // Rechecks under the lock that the candidate has no allocations and that
                        // idleAtNanos is unchanged since the scan; otherwise it returns 0 to sweep
                        // again at once.
                        if (toEvict.allocations.isEmpty() && toEvict.idleAtNanos + longestIdleDurationNs == now) {
                            toEvict.noNewExchanges = true
                            pool.connections.remove(toEvict)
                        } else {
                            return 0L
                        }
                    }
                    toEvict.socket!!.closeQuietly()
                    if (pool.connections.isEmpty()) {
                        pool.cleanupTask.run()
                    }
                    return 0L
                } else if (idleConnectionCount > 0) {
                    // Waits until the oldest idle connection expires: with a keep-alive of 300 s
                    // and a longest idle time of 120 s, it returns 180 s in nanoseconds.
                    return keepAliveDurationNs - longestIdleDurationNs
                } else {
                    if (inUseConnectionCount > 0) {
                        // When every connection is in use, the next check comes after one full
                        // keep-alive period.
                        return keepAliveDurationNs
                    }
                    return -1L
                }
            }
            else -> {
                (payload as () -> Unit).invoke()
                return -1L
            }
        }
    }
}
