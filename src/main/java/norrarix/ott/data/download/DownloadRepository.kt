/*
 * Queues video downloads as database rows and runs them one at a time on a background scope. Each
 * one streams into an app-private file, resumes partial files with an HTTP Range request, and on
 * completion copies the video and an optional subtitle into the public Downloads collection.
 * enqueue inserts a row and calls processQueue. processQueue, under queueMutex, takes the next row
 * from getNextQueued, starts the foreground service and suspends in runDownload until that
 * transfer ends, then calls itself again. While a transfer runs, runDownload keeps its Job and
 * Call in activeJobs and activeCalls so that pause and delete can stop it, and publishes per-id
 * speeds through speeds.
 */
package norrarix.ott.data.download

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import app.core.ContentStateHolder
import app.core.updateDownloadState
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import norrarix.ott.data.local.dao.DownloadDao
import norrarix.ott.data.local.entity.DownloadEntity
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.remote.subtitles.OpenSubtitle
import norrarix.ott.data.remote.subtitles.SubtitleManager

class DownloadRepository(
    @ApplicationContext private val context: Context,
    internal val dao: DownloadDao
) {
    companion object {
        /**
         * Minimum gap between speed samples and progress writes, so the database is not written on
         * every 16 KB chunk.
         */
        private const val PROGRESS_INTERVAL_MS = 400L
    }

    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and the IO dispatcher
     * suits the blocking reads in runDownload.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val client = OkHttpClient.Builder().apply {
        connectTimeout(30, TimeUnit.SECONDS)
        readTimeout(60, TimeUnit.SECONDS)
    }.build()

    /**
     * Both maps are keyed by download id and let pause and delete reach a running transfer from
     * outside its coroutine.
     */
    internal val activeJobs = ConcurrentHashMap<Long, Job>()
    internal val activeCalls = ConcurrentHashMap<Long, Call>()
    /**
     * Rates are in kilobytes per second (1024-byte units); an id's entry is removed when its
     * runDownload ends.
     */
    private val _speeds = MutableStateFlow<Map<Long, Double>>(emptyMap())
    val speeds: StateFlow<Map<Long, Double>> = _speeds

    /**
     * Held for the whole of runDownload, so any other processQueue coroutine waits here until the
     * current transfer finishes.
     */
    val queueMutex = Mutex()

    /**
     * Id of the row being transferred, or null when idle.
     */
    var processingId: Long? = null

    fun enqueue(link: VideoLink, meta: ContentStateHolder) {
        scope.launch {
            // The insert is awaited before processQueue, so the new row is already in the database
            // when the queue is read.
            dao.insert(
                DownloadEntity(
                    mediaId = meta.mediaId, mediaType = meta.mediaType, episodeId = meta.episodeId,
                    title = meta.title, posterPath = meta.posterPath,
                    quality = link.quality, url = link.url, subtitleUrl = meta.subtitleUrl, subtitleLanguage = meta.subtitleLanguage,
                    referer = link.referer, userAgent = link.userAgent
                )
            )
            processQueue()
        }
    }

    fun processQueue() {
        scope.launch {
            queueMutex.withLock {
                // withLock releases the mutex on this early return, as it does on the one below
                // when nothing is queued.
                if (processingId != null) return@launch
                val next = dao.getNextQueued() ?: return@launch
                processingId = next.id
                startService()
                runDownload(next)
                processingId = null
                // Launches a new coroutine that takes the lock only after this block releases it,
                // then picks the next row.
                processQueue()
            }
        }
    }

    fun startService() {
        ContextCompat.startForegroundService(context, Intent(context, DownloadService::class.java))
    }

    /**
     * Sets DOWNLOADING, then streams the body into dl_<id>.mp4 from the current file length. It
     * ends in one of three states: FAILED, COMPLETED with the file exported, or, if cancelled, the
     * progress reached so far.
     */
    suspend fun runDownload(entity: DownloadEntity) {
        val id = entity.id
        updateDownloadState(dao, id, "DOWNLOADING")
        // Registered only past the last suspension before the try, so a pause or delete always
        // lands in the catch below and the queue slot is freed.
        coroutineContext[Job]?.let { activeJobs[id] = it }
        val out = File(downloadsDir(), "dl_$id.mp4")
        // An existing partial file sets the resume point; for example, 5,000,000 bytes on disk
        // makes the request carry "Range: bytes=5000000-".
        var offset = if (out.exists()) out.length() else 0L
        try {
            val request = Request.Builder().apply {
                url(entity.url)
                // Blank stored header values are skipped rather than sent empty.
                entity.referer?.takeIf { it.isNotBlank() }?.let { header("Referer", it) }
                entity.userAgent?.takeIf { it.isNotBlank() }?.let { header("User-Agent", it) }
                if (offset > 0) header("Range", "bytes=$offset-")
            }.build()

            val call = client.newCall(request)
            // Kept so pause and delete can cancel the blocking execute and read calls.
            activeCalls[id] = call
            call.execute().use { resp ->
                if (!resp.isSuccessful) { withContext(NonCancellable) { updateDownloadState(dao, id, "FAILED") };  return }
                val body = resp.body ?: run { withContext(NonCancellable) { updateDownloadState(dao, id, "FAILED") }; return }
                // Without a partial-content answer the server sends the whole file again.
                val append = resp.code == 206
                // A 200 answer to a ranged request means starting over: the partial file is
                // deleted and writing begins at byte 0.
                if (offset > 0L && !append) { offset = 0L; out.delete() }

                // With a 206, contentLength covers only the remaining bytes, so the offset is
                // added: 5 MB on disk plus 15 MB remaining gives 20 MB. When the length is unknown
                // (-1), the stored totalBytes is kept.
                val total = body.contentLength().let { if (it >= 0L) it + offset else entity.totalBytes }
                var written = offset
                var completed = false
                RandomAccessFile(out, "rw").use { raf ->
                    raf.seek(offset)
                    body.byteStream().use { input ->
                        val buf = ByteArray(16 * 1024)
                        var read: Int
                        var lastTs = System.currentTimeMillis()
                        var lastBytes = 0L
                        // When the job is no longer active, return@use leaves the stream block
                        // with completed still false, and only progress is saved below.
                        while (coroutineContext.isActive.also { active ->
                                if (!active) return@use
                            }
                        ) {
                            read = input.read(buf)
                            if (read == -1) { completed = true; break }
                            raf.write(buf, 0, read)
                            written += read; lastBytes += read
                            val now = System.currentTimeMillis()
                            val dt = now - lastTs
                            // Publish the transfer rate and persist progress at most every PROGRESS_INTERVAL_MS.
                            if (dt >= PROGRESS_INTERVAL_MS) {
                                // For example, 204,800 bytes over 400 ms gives 200 KB / 0.4 s =
                                // 500 KB/s.
                                val speed = (lastBytes / 1024.0) / (dt / 1000.0)
                                publishSpeed(id, speed)
                                dao.updateProgress(id, written, total, "DOWNLOADING", System.currentTimeMillis())
                                lastTs = now; lastBytes = 0L
                            }
                        }
                    }
                }
                // NonCancellable ensures the final writes happen after a pause or delete. An
                // unfinished transfer re-reads its row and keeps that row's totalBytes and state,
                // such as PAUSED.
                withContext(NonCancellable) {
                    if (completed) {
                        // Fetched before the row update so that its path is stored in the row.
                        val selectedSubtitle = downloadSelectedSubtitle(entity)
                        // totalBytes is set to the bytes actually written, replacing any estimate.
                        dao.update(
                            DownloadEntity(
                                id = id,
                                mediaId = entity.mediaId,
                                mediaType = entity.mediaType,
                                title = entity.title,
                                episodeId = entity.episodeId,
                                posterPath = entity.posterPath,
                                quality = entity.quality,
                                createdAt = entity.createdAt,
                                url = entity.url,
                                totalBytes = written,
                                state = "COMPLETED",
                                downloadedBytes = written,
                                filePath = out.absolutePath,
                                referer = entity.referer,
                                userAgent = entity.userAgent,
                                subtitleUrl = entity.subtitleUrl,
                                subtitleLanguage = entity.subtitleLanguage,
                                subtitlePath = selectedSubtitle?.absolutePath
                            )
                        )
                        // Export failures are swallowed inside, so the row stays COMPLETED either
                        // way.
                        exportToPublicDownloads(entity, out, selectedSubtitle)
                    } else dao.getById(id)?.let { dao.updateProgress(id, written, it.totalBytes, it.state, System.currentTimeMillis()) } 
                }
            }
        } catch (e: Exception) {
            // A cancelled job (pause or delete) is not a failure.
            if (coroutineContext.isActive) withContext(NonCancellable) { updateDownloadState(dao, id, "FAILED") }
        } finally { clearSpeed(id); activeJobs.remove(id) }
    }

    /**
     * Characters other than letters, digits, space, dot, underscore and hyphen become "_", so
     * "Film: Part 2" at quality 720p exports as "Film_ Part 2 [720p].mp4". A title that is blank
     * after trimming becomes video_<id>.
     */
    fun exportToPublicDownloads(entity: DownloadEntity, sourceFile: File, subtitleFile: File?) {
        val baseName = entity.title
            .replace(Regex("[^\\p{L}\\p{N} ._-]"), "_")
            .trim()
            .ifBlank { "video_${entity.id}" }
        val outName = "$baseName [${entity.quality}]"
        exportSingleFileToPublicDownloads(sourceFile, "$outName.mp4", "video/mp4")
        // The subtitle is exported only when the file exists and is non-empty, under the same base
        // name.
        if (subtitleFile != null && subtitleFile.exists() && subtitleFile.length() > 0L) {
            exportSingleFileToPublicDownloads(subtitleFile, "$outName.srt", "application/x-subrip")
        }
    }

    private fun exportSingleFileToPublicDownloads(sourceFile: File, fileName: String, mimeType: String) {
        // runCatching discards any exception, so the caller never sees export errors.
        runCatching {
            // Before Android Q the file is copied straight into the public Downloads directory,
            // replacing any file with the same name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                @Suppress("DEPRECATION")
                val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                downloads.mkdirs()
                sourceFile.copyTo(File(downloads, fileName), overwrite = true)
                return@runCatching
            }

            val resolver = context.contentResolver
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                // IS_PENDING set to 1 hides the item from other apps until it is cleared after the
                // copy.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
            // If the insert returns null, nothing is written for this file.
            val itemUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: return@runCatching
            resolver.openOutputStream(itemUri)?.use { out ->
                sourceFile.inputStream().use { input -> input.copyTo(out) }
            }
            values.clear()
            values.put(MediaStore.MediaColumns.IS_PENDING, 0)
            resolver.update(itemUri, values, null, null)
        }
    }

    /**
     * Returns the cached dl_<id>.srt when it already has content; otherwise it fetches from
     * subtitleUrl, and any failure yields null.
     */
    suspend fun downloadSelectedSubtitle(entity: DownloadEntity): File? {
        val raw = entity.subtitleUrl?.trim()?.takeIf { it.isNotBlank() } ?: return null
        val subtitleFile = File(downloadsDir(), "dl_${entity.id}.srt")
        if (subtitleFile.exists() && subtitleFile.length() > 0L) return subtitleFile

        val downloaded = runCatching {
            // URLs ending in .gz or containing opensubtitles.org go through downloadSubtitle with
            // an OpenSubtitle wrapper; all others go through downloadPlainSubtitle.
            if (raw.endsWith(".gz") || raw.contains("opensubtitles.org")) {
                val external = OpenSubtitle(
                    languageName = entity.subtitleLanguage ?: "",
                    subDownloadLink = raw
                )
                SubtitleManager.downloadSubtitle(context, external).getOrNull()
            } else {
                SubtitleManager.downloadPlainSubtitle(context, raw).getOrNull()
            }
        }.getOrNull() ?: return null

        return runCatching {
            // Copying under the id-based name lets delete find and remove it.
            downloaded.copyTo(subtitleFile, overwrite = true)
            subtitleFile.takeIf { it.exists() && it.length() > 0L }
        }.getOrNull()
    }

    fun pause(id: Long) {
        // Cancelling the call makes a blocked read throw, so the download stops without waiting
        // for the next chunk. The job is cancelled first, so that throw is not taken as a failure.
        activeJobs[id]?.cancel(); activeCalls[id]?.cancel()
        // The state write is launched separately and is not awaited.
        scope.launch { updateDownloadState(dao, id, "PAUSED") }
    }

    /**
     * Moving the row back to QUEUED lets processQueue pick it up; runDownload then continues from
     * the partial file's length.
     */
    fun resume(id: Long) { scope.launch { updateDownloadState(dao, id, "QUEUED"); processQueue() } }
    /**
     * Cancelling discards the download completely, the same as delete.
     */
    fun cancel(id: Long) = delete(id)

    /**
     * The transfer is stopped before its files and row are removed.
     */
    fun delete(id: Long) { activeJobs[id]?.cancel(); activeCalls[id]?.cancel()
        scope.launch {
            File(downloadsDir(), "dl_$id.mp4").delete()
            File(downloadsDir(), "dl_$id.srt").delete()
            dao.delete(id)
        } }

    private fun publishSpeed(id: Long, kbs: Double) {
        // update applies the change atomically, so concurrent downloads don't lose each other's
        // entries.
        _speeds.update { it + (id to kbs) }
    }
    private fun clearSpeed(id: Long) = _speeds.update { it - id }
    /**
     * Creates the folder on each call if it is missing; both the partial files and the subtitles
     * live here.
     */
    fun downloadsDir() = File(context.getExternalFilesDir(null), "downloads").apply { mkdirs() }
}
