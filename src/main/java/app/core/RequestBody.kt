/*
 * Builds OkHttp request bodies from a string or from a byte range. The string form encodes with
 * the charset declared in the content type. When no charset is declared, it adds charset=utf-8 and
 * uses UTF-8. Both forms then pass the bytes through the bounds check.
 */
package app.core

import java.nio.charset.Charset
import kotlin.text.Charsets
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

fun String.stringToRequestBody(contentType: MediaType? = null): RequestBody {
    var charset: Charset = Charsets.UTF_8
    var finalContentType: MediaType? = contentType
    if (finalContentType != null) {
        val resolved = finalContentType.charset(null)
        if (resolved == null) {
            // Example: text/plain becomes text/plain; charset=utf-8. A null content type stays
            // null and the text is still sent as UTF-8.
            finalContentType = "$finalContentType; charset=utf-8".toMediaTypeOrNull()
        } else {
            charset = resolved
        }
    }
    val bytes = this.toByteArray(charset)
    return bytesToRequestBody(bytes, finalContentType)
}

fun bytesToRequestBody(
    bytes: ByteArray,
    contentType: MediaType? = null,
    offset: Int = 0,
    byteCount: Int = bytes.size
): RequestBody {
    val size = bytes.size.toLong()
    // Rejects a negative offset or count and a range past the end of the array.
    if ((offset or byteCount) < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException()
    }
    return ByteArrayRequestBody(contentType, bytes, byteCount, offset)
}
