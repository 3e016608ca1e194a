package app.core

import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit

/**
 * Holds an optional deadline and a timeout for blocking I/O operations.
 */
open class Timeout {
    private var hasDeadline = false
    /**
     * Only meaningful while hasDeadline is true. clearDeadline leaves the old value here.
     */
    private var deadlineNanos: Long = 0
    /**
     * Zero means no timeout. It is always stored in nanoseconds, whatever unit the caller passed.
     */
    private var timeoutNanos: Long = 0

    /** Returns true if a deadline is enabled. */
    open fun hasDeadline() = hasDeadline

    /**
     * Returns the deadline in [System.nanoTime] units. Throws
     * [IllegalStateException] if no deadline is currently set.
     */
    open fun deadlineNanoTime(): Long {
        if (!hasDeadline) throw IllegalStateException("No deadline")
        return deadlineNanos
    }

    /** Sets the timeout; a negative value is rejected. */
    open fun timeout(timeout: Long, unit: TimeUnit): Timeout {
        if (timeout < 0) throw IllegalArgumentException("timeout < 0: $timeout")
        // TimeUnit.toNanos saturates at Long.MAX_VALUE instead of overflowing for very large
        // values.
        this.timeoutNanos = unit.toNanos(timeout)
        return this
    }

    /** Removes the timeout. */
    open fun clearTimeout(): Timeout {
        this.timeoutNanos = 0
        return this
    }

    /**
     * Sets the deadline in [System.nanoTime] units. Once it has passed,
     * [throwIfReached] throws [InterruptedIOException].
     */
    open fun deadlineNanos(deadline: Long): Timeout {
        this.hasDeadline = true
        deadlineNanos = deadline
        return this
    }

    /** Removes the deadline. */
    open fun clearDeadline(): Timeout {
        this.hasDeadline = false
        return this
    }

    /**
     * Throws [InterruptedIOException] if the current thread has been interrupted
     * or if the deadline has been reached.
     */
    @Throws(InterruptedIOException::class)
    open fun throwIfReached() {
        // Interruption is checked first, so an interrupted thread reports "interrupted" even if
        // the deadline has also passed. isInterrupted does not clear the flag.
        if (Thread.currentThread().isInterrupted) {
            throw InterruptedIOException("interrupted")
        }
        // The subtraction keeps the comparison correct even if nanoTime wraps past Long overflow.
        // A deadline equal to now counts as reached.
        if (hasDeadline && deadlineNanos - System.nanoTime() <= 0) {
            throw InterruptedIOException("deadline reached")
        }
    }

    companion object {
        @JvmField
        val NO_TIMEOUT = NoOpTimeout()
    }
}
