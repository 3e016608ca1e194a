package app.core

import java.io.InputStream

/**
 * Replays the first [length] bytes of [prefix] (already taken from the source while sniffing),
 * then continues with the source's upstream.
 */
class PrefixedStream(
    private val source: ZstdHttpDataSource,
    private val prefix: ByteArray,
    private val length: Int,
) : InputStream() {
    private var offset = 0

    override fun read(): Int {
        val one = ByteArray(1)
        val n = read(one, 0, 1)
        return if (n <= 0) -1 else one[0].toInt() and 0xFF
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (len == 0) return 0
        if (offset < length) {
            val n = minOf(len, length - offset)
            System.arraycopy(prefix, offset, b, off, n)
            offset += n
            return n
        }
        val n = source.upstream.read(b, off, len)
        return if (n == androidx.media3.common.C.RESULT_END_OF_INPUT) -1 else n
    }
}
