package app.core

import java.nio.charset.Charset
import kotlin.text.Charsets
import app.core.HG
import app.core.IG
import app.core.bU

fun String.stringToRequestBody(contentType: IG? = null): bU {
    var charset: Charset = Charsets.UTF_8
    var finalContentType: IG? = contentType
    if (finalContentType != null) {
        // With no charset in the content type, UTF-8 is used and appended; otherwise that charset
        // encodes the string.
        val resolved = finalContentType.a(null)
        if (resolved == null) {
            finalContentType = HG.b("$finalContentType; charset=utf-8")
        } else {
            charset = resolved
        }
    }
    val bytes = this.toByteArray(charset)
    return bytesToRequestBody(bytes, finalContentType)
}

fun bytesToRequestBody(
    bytes: ByteArray,
    contentType: IG? = null,
    offset: Int = 0,
    byteCount: Int = bytes.size
): bU {
    val size = bytes.size.toLong()
    // Rejects a negative offset or count and a range past the end of the array.
    if ((offset or byteCount) < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException()
    }
    return bU(contentType, bytes, byteCount, offset)
}
