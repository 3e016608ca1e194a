/*
 * Downloads an update APK over HTTP into app storage and reports each stage as a cold Flow of
 * DownloadState on the IO dispatcher. Each collection sends one request and streams the body into
 * a fixed file. It emits throttled Progress states, then a final Progress and Completed. A
 * non-success response or any exception ends the flow with a single Failed instead.
 */
package norrarix.ott.data.remote.update

import android.content.Context

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

import norrarix.ott.R
import okhttp3.OkHttpClient
import okhttp3.Request
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import app.core.toUserMessage

object ApkDownloader {

    private val client = OkHttpClient.Builder().apply {
        connectTimeout(30, TimeUnit.SECONDS)
        readTimeout(60, TimeUnit.SECONDS)
    }.build()

    /**
     * Every collection repeats the request and overwrites the same file; only the client is
     * shared.
     */
    fun download(context: Context, url: String): Flow<DownloadState> = flow {
        try {
            val request = Request.Builder().apply { url(url) }.build()
            client.newCall(request).execute().use { response ->
                val body = response.body
                // The early return leaves the use block, so no Completed follows this Failed.
                if (!response.isSuccessful || body == null) {
                    emit(DownloadState.Failed(context.getString(R.string.error_network_generic)))
                    return@use
                }
                // The value is -1 when the length is unknown, and Progress.fraction then reports
                // 0.
                val total = body.contentLength()
                val filesDir = context.getExternalFilesDir(null) ?: context.filesDir
                val dest = File(filesDir, APK_FILENAME)
                body.byteStream().use { input ->
                    FileOutputStream(dest).use { output ->
                        val buffer = ByteArray(16 * 1024)
                        var bytes = 0L
                        var lastEmit = System.currentTimeMillis()
                        var bytesSinceEmit = 0L
                        while (true) {
                            val read = input.read(buffer)
                            if (read == -1) break
                            output.write(buffer, 0, read)
                            bytes += read
                            bytesSinceEmit += read
                            val now = System.currentTimeMillis()
                            // Report progress and speed at most once per interval
                            if (now - lastEmit >= PROGRESS_INTERVAL_MS) {
                                // Speed covers only the elapsed window: for example, 512 KiB read
                                // in 250 ms gives 2048 KiB/s.
                                val kbps = (bytesSinceEmit / 1024.0) / ((now - lastEmit) / 1000.0)
                                emit(DownloadState.Progress(bytes, total, kbps))
                                lastEmit = now
                                bytesSinceEmit = 0L
                            }
                        }
                    }
                }
                // Reports the written file size, so the final state is exact even when the
                // throttle skipped the last chunk.
                emit(DownloadState.Progress(dest.length(), total, 0.0))
                emit(DownloadState.Completed(dest))
            }
        } catch (e: Exception) {
            // Failures after partial writes also land here, and the partial file stays on disk.
            emit(DownloadState.Failed(e.toUserMessage()))
        }
    }.flowOn(Dispatchers.IO)

    private const val APK_FILENAME = "norrarix_update.apk"
    private const val PROGRESS_INTERVAL_MS = 250L
}
