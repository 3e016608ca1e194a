package app.core

class ChannelSendLambda(private val channel: MessageChannel, private val value: Any) {
    suspend fun send(): ResultBox = try { channel.send(value); ResultBox(Unit) } catch (t: Throwable) { ResultBox(FailureWrapper(t)) }
}
