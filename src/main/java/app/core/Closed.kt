/*
 * Failure marker holding an optional cause, printed as Closed(cause).
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlinx.coroutines.channels.ChannelResult

internal data class Closed(
    val cause: Throwable?
) : ChannelResult.Failed() {
    override fun toString() = "Closed($cause)"
}
