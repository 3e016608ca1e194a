package norrarix.ott.data.remote.update

import android.content.Context

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

import norrarix.ott.R
import app.core.NM
import app.core.OM
import app.core.Wp0
import app.core.YT
import app.core.Yp
import app.core.bj
import app.core.bq
import app.core.gS

object ApkDownloader {

    private val client = OM(NM().apply {
        d(30, TimeUnit.SECONDS)
        e(60, TimeUnit.SECONDS)
    })

    fun download(context: Context, url: String): Yp = Wp0.r(bq({
        try {
            val request = YT().apply { j(url) }.b()
            client.b(request).e().use { response ->
                val body = response.u
                if (!response.m() || body == null) {
                    emit(DownloadState.Failed(context.getString(R.string.error_network_generic)))
                    return@use
                }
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
                                val kbps = (bytesSinceEmit / 1024.0) / ((now - lastEmit) / 1000.0)
                                emit(DownloadState.Progress(bytes, total, kbps))
                                lastEmit = now
                                bytesSinceEmit = 0L
                            }
                        }
                    }
                }
                emit(DownloadState.Progress(dest.length(), total, 0.0))
                emit(DownloadState.Completed(dest))
            }
        } catch (e: Exception) {
            emit(DownloadState.Failed(gS.m(e, context)))
        }
    }, 3), bj.a)

    private const val APK_FILENAME = "norrarix_update.apk"
    private const val PROGRESS_INTERVAL_MS = 250L
}
