/*
 * Sends one stored value into a channel and reports the outcome as a Result. Any thrown error,
 * cancellation included, becomes a failure.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlinx.coroutines.channels.SendChannel

class ChannelSendLambda(private val channel: SendChannel<Any>, private val value: Any) {
    suspend fun send(): Result<Unit> = try { channel.send(value); Result(Unit) } catch (t: Throwable) { Result(Result.Failure(t)) }
}
