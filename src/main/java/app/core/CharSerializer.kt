package app.core

object CharSerializer : kA<Char> {
    /**
     * The descriptor is named "kotlin.Char", and a single Char is written and read directly.
     */
    private val descriptor: kR = kR("kotlin.Char", iR.q)

    override fun a(): eX = descriptor
    override fun b(encoder: Zm, value: Char) { encoder.encodeChar(value) }
    override fun c(decoder: mi): Char = decoder.decodeChar()
}
