package app.core

public object LongSerializer : kA<Long> {
    /**
     * One descriptor, serial name "kotlin.Long", for every call.
     */
    private val descriptor: kR = kR("kotlin.Long", iR.u)

    override fun a(): eX = descriptor

    override fun b(encoder: Zm, value: Long) {
        encoder.encodeLong(value)
    }

    override fun c(decoder: mi): Long {
        return decoder.decodeLong()
    }
}
