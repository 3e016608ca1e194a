/*
 * Serializes a UByteArray by writing each element as a signed byte. On decode it reads each byte
 * back as a UByte and appends it to a growable builder.
 */
package app.core

import app.core.fR
import app.core.hR
import app.core.pi0
import app.core.qf
import app.core.rf
import app.core.ri0

internal object UByteArraySerializer : hR<UByte, UByteArray, pi0>(ri0.a) {

    override fun UByteArray.h(): Int = size

    override fun k(
        decoder: qf,
        index: Int,
        builder: pi0,
        checkIndex: Boolean
    ) {
        // Each decoded signed byte is reinterpreted as a UByte, so -1 becomes 255.
        val value = decoder.decodeInlineElement(b, index).decodeByte().toUByte()
        fR.c(builder)
        builder.a[builder.b++] = value
    }

    override fun UByteArray.l(): pi0 = pi0().apply {
        a = this@l
        b = this@l.size
        b(10)
    }

    override fun o(): UByteArray = UByteArray(0)

    override fun p(encoder: rf, content: UByteArray, size: Int) {
        // The first size elements are written in order, each reinterpreted as a signed byte, so
        // 255 is written as -1.
        repeat(size) { index -> encoder.encodeInlineElement(b, index).encodeByte(content[index].toByte()) }
    }
}
