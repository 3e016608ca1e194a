package norrarix.ott.data.remote.subtitles

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.InputStream
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches or imports subtitle files into the app cache ("subtitles" folder). Failures come back as
 * a failed Result.
 */
object SubtitleManager {

    private const val UA = "norrarix.ott v1.0"

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    private fun subtitlesDir(context: Context): File =
        File(context.cacheDir, "subtitles").apply { mkdirs() }

    /** Keeps letters, digits, dot, underscore and hyphen so any name is a safe file name. */
    private fun safeName(name: String): String =
        name.replace(Regex("[^\\p{L}\\p{N}._-]"), "_").ifBlank { "subtitle" }

    private fun fetch(url: String): ByteArray {
        val request = Request.Builder().url(url).header("User-Agent", UA).get().build()
        client.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) error("HTTP ${resp.code} for $url")
            return resp.body?.bytes() ?: error("Empty body for $url")
        }
    }

    /** Gzip data starts with 0x1f 0x8b; anything else is taken as plain text. */
    private fun unpack(bytes: ByteArray): ByteArray =
        if (bytes.size > 2 && bytes[0] == 0x1f.toByte() && bytes[1] == 0x8b.toByte()) {
            GZIPInputStream(bytes.inputStream()).use { it.readBytes() }
        } else bytes

    private fun write(context: Context, name: String, bytes: ByteArray): File {
        if (bytes.isEmpty()) error("Subtitle is empty")
        val file = File(subtitlesDir(context), safeName(name))
        file.writeBytes(bytes)
        return file
    }

    /** Downloads an OpenSubtitles entry (its link is usually gzipped) and stores it as .srt. */
    suspend fun downloadSubtitle(context: Context, subtitle: OpenSubtitle): Result<File> =
        withContext(Dispatchers.IO) {
            runCatching {
                val link = subtitle.subDownloadLink.ifBlank { error("No download link") }
                val base = subtitle.fileId.ifBlank { link.hashCode().toUInt().toString() }
                write(context, "os_$base.srt", unpack(fetch(link)))
            }
        }

    /** Downloads a subtitle link as it is (gzip is unpacked when the data is gzipped). */
    suspend fun downloadPlainSubtitle(context: Context, url: String): Result<File> =
        withContext(Dispatchers.IO) {
            runCatching {
                val ext = url.substringBefore('?').substringAfterLast('.', "srt")
                    .lowercase().takeIf { it in setOf("srt", "vtt", "ass", "ssa") } ?: "srt"
                write(context, "url_${url.hashCode().toUInt()}.$ext", unpack(fetch(url)))
            }
        }

    /** Copies a file the user picked into the cache, keeping its name. */
    suspend fun importUploaded(context: Context, uri: Uri, name: String): Result<File> =
        withContext(Dispatchers.IO) {
            runCatching {
                val input: InputStream = context.contentResolver.openInputStream(uri)
                    ?: error("Cannot open $uri")
                val bytes = input.use { it.readBytes() }
                write(context, "local_${safeName(name)}", unpack(bytes))
            }
        }
}
