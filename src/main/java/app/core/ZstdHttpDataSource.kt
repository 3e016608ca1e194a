/*
 * Wraps an HTTP data source so Zstandard responses are decompressed as they are read, while other
 * responses pass through byte for byte. open() lets the upstream open and returns early for
 * HLS/DASH manifests. It then probes up to four bytes and chooses decompression from those bytes,
 * a .zst path or a header. read() serves from the decompressor if one was built, otherwise replays
 * the probed bytes and then reads from the upstream. The decompressor and pending fields are
 * per-response state that open and close reset, and mode picks which speed reporter is fed.
 */
package app.core

import android.net.Uri
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.datasource.okhttp.OkHttpDataSource
import com.github.luben.zstd.ZstdInputStreamNoFinalizer
import java.io.BufferedInputStream
import java.io.IOException
import java.util.Locale

/**
 * Only the two secondary constructors build instances: mode 0 always comes with a non-null
 * playbackMetadata, and mode 1 with a non-null context.
 */
@OptIn(UnstableApi::class)
class ZstdHttpDataSource private constructor(
    val upstream: HttpDataSource,
    private val playbackMetadata: PlaybackController?,
    private val context: StreamPlayer?,
    private val mode: Int,
) : HttpDataSource {

    /** Reports transfer rates to a [PlaybackController]. */
    constructor(metadata: PlaybackController, wrapped: OkHttpDataSource) : this(
        upstream = wrapped,
        playbackMetadata = metadata,
        context = null,
        mode = 0
    )

    /** Reports transfer rates to a [NetworkState]. */
    constructor(context: StreamPlayer, wrapped: OkHttpDataSource) : this(
        upstream = wrapped,
        playbackMetadata = null,
        context = context,
        mode = 1
    )

    /**
     * This is non-null only while the current response is being decompressed. read() checks it
     * first, so once it is set, every byte comes from it.
     */
    var decompressor: ZstdInputStreamNoFinalizer? = null
    /**
     * Holds probed bytes of an uncompressed response so read() returns them before new upstream
     * data. pendingOffset..pendingLength is what remains: for example, 4 probed and 3 returned
     * leaves offset 3 of length 4.
     */
    var pendingBytes: ByteArray? = null
    var pendingLength: Int = 0
    var pendingOffset: Int = 0

    /**
     * The field is cleared before closing, so even a failing close leaves no stale decompressor;
     * runCatching swallows close errors.
     */
    fun closePlaybackDecompressor() {
        val zis = decompressor
        decompressor = null
        runCatching { zis?.close() }
    }

    fun closeSourceDecompressor() {
        val zis = decompressor
        decompressor = null
        runCatching { zis?.close() }
    }

    /**
     * All per-response state is reset first, because an earlier open may have left a decompressor
     * or unread probe bytes.
     */
    private fun openPlaybackMode(dataSpec: DataSpec): Long {
        closePlaybackDecompressor()
        pendingBytes = null
        pendingLength = 0
        pendingOffset = 0

        val inputUri = dataSpec.uri.toString()
        val baseHeaderLength = upstream.open(dataSpec)
        val resolvedUri = upstream.uri?.toString() ?: inputUri
        val headers = upstream.responseHeaders
        val contentType = findHeaderValue("Content-Type", headers)
        val contentEncoding = findHeaderValue("Content-Encoding", headers)

        // HLS und DASH werden unverändert durchgereicht
        if (resolvedUri.endsWith(".m3u8") || resolvedUri.endsWith(".mpd") ||
            contentType.contains("mpegurl") || contentType.contains("dash")) {
            // Manifests return before any byte is consumed, so the player reads them untouched.
            // endsWith is applied to the full resolved URI, query included.
            return baseHeaderLength
        }

        val magicHeaderBytes = ByteArray(4)
        var magicHeaderCount = 0
        // upstream.read may return fewer bytes than asked, so the loop repeats until 4 bytes are
        // held or the result is negative. A 2-byte body ends with magicHeaderCount 2.
        while (magicHeaderCount < 4) {
            val b = upstream.read(magicHeaderBytes, magicHeaderCount, 4 - magicHeaderCount)
            if (b < 0) break
            magicHeaderCount += b
        }

        // This is true only when all four bytes were read and they equal the Zstd frame magic
        // noted in openSourceMode.
        val looksLikeZstd =
            magicHeaderCount == 4 &&
                    magicHeaderBytes[0] == '('.code.toByte() &&
                    magicHeaderBytes[1] == 0xB5.toByte() &&
                    magicHeaderBytes[2] == '/'.code.toByte() &&
                    magicHeaderBytes[3] == 0xFD.toByte()

        // Query strings are stripped so that a.zst?token=x still counts as .zst. Both the resolved
        // URI and the requested URI are checked.
        val uriWithoutQuery = resolvedUri.substringBefore('?')
        val inputWithoutQuery = inputUri.substringBefore('?')
        val zstdByExtension = uriWithoutQuery.endsWith(".zst") || inputWithoutQuery.endsWith(".zst")
        // findHeaderValue has already lowercased both values, so this match is case-insensitive.
        val zstdByHeaders = contentType.contains("zstd") || contentEncoding.contains("zstd")

        // Entpackt wird bei Magic Bytes, Dateiendung oder Header
        val decompress = looksLikeZstd || zstdByExtension || zstdByHeaders

        // When the body is not compressed, probed bytes are staged for replay and counted here
        // once. read() does not report the bytes it replays.
        if (!decompress) {
            if (magicHeaderCount > 0) {
                pendingBytes = magicHeaderBytes
                pendingLength = magicHeaderCount
                pendingOffset = 0
                reportTransferRate(magicHeaderCount)
            }
            return baseHeaderLength
        }

        if (magicHeaderCount > 0) {
            reportTransferRate(magicHeaderCount)
        }

        try {
            // The decompressor must see the probed bytes again, so they go to PrefixedStream with
            // this source, behind a 64 KiB buffer.
            val chainedStream = PrefixedStream(this, magicHeaderBytes, magicHeaderCount)
            val bufferedIn = BufferedInputStream(chainedStream, 65536)
            val zis = ZstdInputStreamNoFinalizer(bufferedIn)
            zis.setContinuous(true)
            this.decompressor = zis
        } catch (e: Throwable) {
            // Any failure while building the chain, native errors included, surfaces as the
            // IOException that DataSource callers handle.
            throw IOException("Zstd init failed: ${e.message}", e)
        }

        // The decompressed size is unknown, so the length is reported as unset instead of the
        // compressed upstream length.
        return C.LENGTH_UNSET.toLong()
    }


    /**
     * Same detection and setup as openPlaybackMode, except that it uses findHeaderValueFallback
     * and reports through reportTransferRateAlt.
     */
    private fun openSourceMode(dataSpec: DataSpec): Long {
        closeSourceDecompressor()
        pendingBytes = null
        pendingLength = 0
        pendingOffset = 0

        val baseHeaderLength = upstream.open(dataSpec)
        val resolvedUri = upstream.uri?.toString() ?: dataSpec.uri.toString()
        val headers = upstream.responseHeaders
        val contentType = findHeaderValueFallback("Content-Type", headers)
        val contentEncoding = findHeaderValueFallback("Content-Encoding", headers)

        // HLS/DASH manifests pass through unchanged
        if (resolvedUri.endsWith(".m3u8") || resolvedUri.endsWith(".mpd")
            || contentType.contains("mpegurl") || contentType.contains("dash")) {
            return baseHeaderLength
        }

        // Read magic bytes to check for the Zstd frame header 28 B5 2F FD
        val magicHeaderBytes = ByteArray(4)
        var magicHeaderCount = 0
        while (magicHeaderCount < 4) {
            val b = upstream.read(magicHeaderBytes, magicHeaderCount, 4 - magicHeaderCount)
            if (b < 0) break
            magicHeaderCount += b
        }
        val looksLikeZstd =
            magicHeaderCount == 4 &&
            magicHeaderBytes[0] == '('.code.toByte() &&
            magicHeaderBytes[1] == 0xB5.toByte() &&
            magicHeaderBytes[2] == '/'.code.toByte() &&
            magicHeaderBytes[3] == 0xFD.toByte()

        val uriWithoutQuery = resolvedUri.substringBefore('?')
        val inputWithoutQuery = dataSpec.uri.toString().substringBefore('?')
        val zstdByExtension = uriWithoutQuery.endsWith(".zst") || inputWithoutQuery.endsWith(".zst")
        val zstdByHeaders = contentType.contains("zstd") || contentEncoding.contains("zstd")

        // Decompress only on magic bytes, extension or header.
        val shouldDecompress = looksLikeZstd || zstdByExtension || zstdByHeaders

        if (!shouldDecompress) {
            if (magicHeaderCount > 0) {
                pendingBytes = magicHeaderBytes
                pendingLength = magicHeaderCount
                pendingOffset = 0
                reportTransferRateAlt(magicHeaderCount)
            }
            return baseHeaderLength
        }

        if (magicHeaderCount > 0) {
            reportTransferRateAlt(magicHeaderCount)
        }

        try {
            val chainedStream = PrefixedStream(
                this,
                magicHeaderBytes,
                magicHeaderCount
            )
            val bufferedIn = java.io.BufferedInputStream(
                chainedStream,
                65536
            )

            val zis = ZstdInputStreamNoFinalizer(bufferedIn)
            zis.setContinuous(true)
            decompressor = zis
        } catch (t: Throwable) {
            throw IOException("Zstd init failed: ${t.message}", t)
        }

        return C.LENGTH_UNSET.toLong()
    }

    /**
     * mode is fixed at construction, so every open of an instance takes the same branch.
     */
    override fun open(dataSpec: DataSpec): Long {
        return if (mode == 0) openPlaybackMode(dataSpec) else openSourceMode(dataSpec)
    }

    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        // A zero-length request returns 0 before touching any source.
        if (readLength == 0) return 0

        decompressor?.let { zis ->
            while (true) {
                // Any n <= 0 from the decompressor ends the stream for the caller, so the loop
                // returns on its first pass.
                val n = zis.read(buffer, offset, readLength)
                if (n <= 0) return C.RESULT_END_OF_INPUT
                if (n > 0) return n
            }
        }

        // Replays probed bytes. A larger request gets only the remainder: with 3 left and
        // readLength 8, it returns 3.
        val pBuffer = pendingBytes
        if (pBuffer != null && pendingOffset < pendingLength) {
            val available = pendingLength - pendingOffset
            val toCopy = minOf(readLength, available)
            System.arraycopy(pBuffer, pendingOffset, buffer, offset, toCopy)
            pendingOffset += toCopy
            if (pendingOffset >= pendingLength) pendingBytes = null
            return toCopy
        }

        // Only fresh upstream bytes are reported here, because replayed bytes were counted when
        // they were probed.
        val read = upstream.read(buffer, offset, readLength)
        if (read > 0) {
            if (mode == 0) reportTransferRate(read) else reportTransferRateAlt(read)
        }
        return read
    }

    /**
     * The decompressor and pending buffer are released before the upstream, so nothing stays
     * readable from the closed response.
     */
    override fun close() {
        if (mode == 0) closePlaybackDecompressor() else closeSourceDecompressor()
        pendingBytes = null
        pendingLength = 0
        pendingOffset = 0
        upstream.close()
    }

    /**
     * Listeners attach to the upstream, so they see wire bytes rather than decompressed output.
     */
    override fun addTransferListener(transferListener: TransferListener) {
        upstream.addTransferListener(transferListener)
    }

    override fun getUri(): Uri? = upstream.uri
    override fun getResponseCode(): Int = upstream.responseCode
    override fun getResponseHeaders(): Map<String, List<String>> = upstream.responseHeaders
    override fun setRequestProperty(name: String, value: String) = upstream.setRequestProperty(name, value)
    override fun clearRequestProperty(name: String) = upstream.clearRequestProperty(name)
    override fun clearAllRequestProperties() = upstream.clearAllRequestProperties()

    /** Reports the transfer rate to the playback controller at most every 500 ms. */
    fun reportTransferRate(bytes: Int) {
        val metaData = playbackMetadata ?: return
        // lastPositionMs serves as the byte count since the last report, and startTimeMs as that
        // report's time.
        val total = metaData.lastPositionMs.addAndGet(bytes.toLong())
        val now = System.currentTimeMillis()
        val last = metaData.startTimeMs.get()
        val elapsed = now - last
        // compareAndSet lets only one thread close a window when several reads cross 500 ms
        // together; the others keep adding bytes.
        if (elapsed >= 500 && metaData.startTimeMs.compareAndSet(last, now)) {
            metaData.lastPositionMs.set(0L)
            // For example, 300,000 bytes over 600 ms gives 500,000 B/s, printed as "500.0 KB/s". A
            // rate of 1,500,000 B/s prints as "1.50 MB/s".
            val bps = total * 1000.0 / elapsed
            val text = when {
                bps >= 1_000_000 -> String.format(Locale.US, "%.2f MB/s", bps / 1_000_000)
                bps >= 1_000 -> String.format(Locale.US, "%.1f KB/s", bps / 1_000)
                else -> String.format(Locale.US, "%.0f B/s", bps)
            }
            // Posted to mainHandler so onNetworkSpeed runs on that handler's thread instead of the
            // loading thread.
            metaData.mainHandler.post { metaData.onNetworkSpeed(text) }
        }
    }

    /** Reports the transfer rate to the network state at most every 500 ms. */
    fun reportTransferRateAlt(bytes: Int) {
        // Mode-1 counterpart of reportTransferRate: retryTickets accumulates bytes and
        // lastStartTime holds the last report time.
        val ctx = context ?: return
        val total = ctx.retryTickets.addAndGet(bytes.toLong())
        val now = System.currentTimeMillis()
        val last = ctx.lastStartTime.get()
        val elapsed = now - last
        if (elapsed >= 500 && ctx.lastStartTime.compareAndSet(last, now)) {
            ctx.retryTickets.set(0L)
            val bps = total * 1000.0 / elapsed
            val label = when {
                bps >= 1_000_000 -> String.format(Locale.US, "%.2f MB/s", bps / 1_000_000)
                bps >= 1_000 -> String.format(Locale.US, "%.1f KB/s", bps / 1_000)
                else -> String.format(Locale.US, "%.0f B/s", bps)
            }
            ctx.mainHandler.post { ctx.onNetworkSpeed(label) }
        }
    }

    companion object {
        /**
         * Tries the exact key first, then a case-insensitive scan. It returns the first value
         * lowercased, or "" when the header or its values are missing. For example, key
         * content-type with Application/ZSTD yields application/zstd.
         */
        fun findHeaderValue(name: String, headers: Map<String, List<String>>): String {
            headers[name]?.firstOrNull()?.lowercase(Locale.US)?.let { return it }
            for ((k, v) in headers) {
                if (k.equals(name, ignoreCase = true)) {
                    return v.firstOrNull()?.lowercase(Locale.US).orEmpty()
                }
            }
            return ""
        }

        /**
         * Same lookup as findHeaderValue; openSourceMode uses this one.
         */
        fun findHeaderValueFallback(name: String, headers: Map<String, List<String>>): String {
            headers[name]?.firstOrNull()?.lowercase(Locale.US)?.let { return it }
            for ((k, v) in headers) {
                if (k.equals(name, ignoreCase = true)) {
                    return v.firstOrNull()?.lowercase(Locale.US).orEmpty()
                }
            }
            return ""
        }
    }
}
