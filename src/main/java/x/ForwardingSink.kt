/*
 * Okio Sink base that passes write, flush, close and timeout straight to a wrapped delegate, so
 * subclasses override only what they intercept.
 */
package x

import okio.Buffer
import okio.Sink
import okio.Timeout

abstract class ForwardingSink(
    @get:JvmName("delegate") val delegate: Sink,
) : Sink {
    /**
     * This is an error-level deprecation: Kotlin source that calls delegate() no longer compiles
     * and is pointed to the property.
     */
    @Deprecated(
        message = "moved to val",
        replaceWith = ReplaceWith(expression = "delegate"),
        level = DeprecationLevel.ERROR,
    )
    @JvmName("-deprecated_delegate")
    fun _deprecated_delegate(): Sink = delegate

    override fun timeout(): Timeout = delegate.timeout()

    override fun write(source: Buffer, byteCount: Long) {
        delegate.write(source, byteCount)
    }

    override fun flush() {
        delegate.flush()
    }

    override fun close() {
        delegate.close()
    }

    override fun toString(): String = "${javaClass.simpleName}($delegate)"
}
