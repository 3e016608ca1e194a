/*
 * Wraps another Timeout and forwards every overridden call to it, including the setters, which
 * return the delegate's result rather than this wrapper. The delegate field is public and mutable,
 * so later calls follow whatever Timeout it currently holds.
 */
package app.core

import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit

class ForwardingTimeout(delegate: Timeout) : Timeout() {
    @JvmField
    var delegate: Timeout = delegate

    override fun a(): Timeout = delegate.a()

    override fun b(): Timeout = delegate.b()

    override fun c(): Long {
        return delegate.c()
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
}
