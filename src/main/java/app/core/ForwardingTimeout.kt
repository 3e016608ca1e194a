/*
 * Wraps another Timeout and forwards every overridden call to it, including the setters, which
 * return the delegate's result rather than this wrapper. The delegate field is public and mutable,
 * so later calls follow whatever Timeout it currently holds.
 */
package app.core

import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit
import okio.Timeout

class ForwardingTimeout(delegate: Timeout) : Timeout() {
    @JvmField
    var delegate: Timeout = delegate

    override fun clearDeadline(): Timeout = delegate.clearDeadline()

    override fun clearTimeout(): Timeout = delegate.clearTimeout()

    override fun deadlineNanoTime(): Long {
        return delegate.deadlineNanoTime()
    }

    override fun deadlineNanoTime(deadlineNanoTime: Long): Timeout = delegate.deadlineNanoTime(deadlineNanoTime)

    override fun hasDeadline(): Boolean = delegate.hasDeadline()

    @Throws(InterruptedIOException::class)
    override fun throwIfReached() {
        delegate.throwIfReached()
    }

    override fun timeout(timeout: Long, unit: TimeUnit): Timeout {
        return delegate.timeout(timeout, unit)
    }

    override fun timeoutNanos(): Long = delegate.timeoutNanos()
}
