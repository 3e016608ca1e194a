/*
 * An IOException that carries a FailureReason along with its message.
 */
package app.core

import java.io.IOException

open class ReasonedIOException(
    val reason: FailureReason,
    message: String
) : IOException(message)
