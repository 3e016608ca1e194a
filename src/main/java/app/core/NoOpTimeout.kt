package app.core

import java.util.concurrent.TimeUnit
import okio.Timeout

/**
 * Every setter returns this unchanged so chained calls still work; throwIfReached does nothing.
 */
class NoOpTimeout : Timeout() {
    override fun deadlineNanoTime(time: Long): Timeout = this

    override fun timeout(duration: Long, unit: TimeUnit): Timeout = this

    override fun throwIfReached() {
    }
}
