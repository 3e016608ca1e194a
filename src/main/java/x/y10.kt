/*
 * Writes a String through encodeString and reads one back through decodeString, under the
 * descriptor name kotlin.String.
 */
package x

object y10 : kA<String> {
    @JvmField
    val descriptor: kR = kR("kotlin.String", iR.w)

    override fun a(): eX = descriptor

    override fun b(encoder: Zm, value: String) {
        encoder.encodeString(value)
    }

    override fun c(decoder: mi): String {
        return decoder.decodeString()
    }
}
