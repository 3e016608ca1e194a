/*
 * Decodes and encodes a BooleanArray one element at a time, collecting decoded values in a G8
 * whose array a is filled at index b, which then advances.
 */
package app.core

internal object BooleanArraySerializer : hR<Boolean, BooleanArray, G8>(
    I8.a
) {
    override fun BooleanArray.h(): Int = size

    override fun k(
        decoder: qf,
        index: Int,
        builder: G8,
        checkIndex: Boolean,
    ) {
        val value = decoder.decodeBooleanElement(b, index)
        // Append the decoded value at the builder's current position
        fR.c(builder)
        builder.a[builder.b++] = value
    }

    override fun BooleanArray.l(): G8 {
        val builder = G8()
        builder.a = this
        builder.b = size
        builder.b(10)
        return builder
    }

    override fun o(): BooleanArray = BooleanArray(0)

    /**
     * Only indices below size are encoded, so any part of content past size is not written.
     */
    override fun p(encoder: rf, content: BooleanArray, size: Int) {
        for (index in 0 until size) {
            encoder.encodeBooleanElement(b, index, content[index])
        }
    }
}
