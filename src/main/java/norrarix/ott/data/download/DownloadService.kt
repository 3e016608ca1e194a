/*
 * Keeps a data-sync foreground service running while any download row is DOWNLOADING or QUEUED,
 * and shows one ongoing progress notification for it. onCreate goes foreground at once. A
 * main-thread coroutine then collects the DAO's download list and, on each emission, either
 * rebuilds the notification through buildNotification or calls stopSelf. onDestroy cancels the
 * scope, which ends that collection.
 */
package norrarix.ott.data.download

import android.app.Notification
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import app.core.NotificationChannels
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import norrarix.ott.R
import norrarix.ott.data.local.dao.DownloadDao

@AndroidEntryPoint
class DownloadService : Hilt_DownloadService() {

    @Inject lateinit var dao: DownloadDao

    /**
     * SupervisorJob keeps one failing child from cancelling the whole scope, and Main lets
     * stopSelf and startForeground run on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    companion object {
        private const val NOTIFICATION_ID = 5501
    }

    override fun onCreate() {
        // Hilt injects dao during super.onCreate(), so dao can be used only after this call.
        super.onCreate()
        NotificationChannels.initialize(this)

        // 先以空白通知立即進入前景，再由 collect lambda 根據實際下載狀態持續更新通知文字與進度。
        val initialNotification = buildNotification(activeCount = 1, percent = 0, currentTitle = "")
        ServiceCompat.startForeground(this, NOTIFICATION_ID, initialNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)

        // 監看下載清單，偵測佇列狀況
        scope.launch {
            dao.getAllDownloads().collect { list ->
                val downloading = list.filter { it.state == "DOWNLOADING" }
                val queued = list.filter { it.state == "QUEUED" }

                if (downloading.isEmpty() && queued.isEmpty()) {
                    stopSelf()
                } else {
                    // 即時提取進度展現於狀態列
                    val activeCount = downloading.size + queued.size
                    // Example: 30 of 120 bytes gives 30/120*100 = 25. A totalBytes of 0 gives 0,
                    // and so does a list with only queued rows. Because of the DAO's ordering,
                    // index 0 is the downloading row with the latest updatedAt.
                    val totalPercent = if (downloading.isNotEmpty()) {
                        // 此處僅取目前第一個下載任務的進度填入進度條
                        val d = downloading[0]
                        if (d.totalBytes > 0) ((d.downloadedBytes.toDouble() / d.totalBytes) * 100).toInt() else 0
                    } else 0

                    val title = downloading.firstOrNull()?.title ?: ""
                    val noti = buildNotification(activeCount, totalPercent, title)
                    // Reusing NOTIFICATION_ID replaces the notification already shown instead of
                    // posting another.
                    ServiceCompat.startForeground(this@DownloadService, NOTIFICATION_ID, noti, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
                }
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY lets the system recreate the service after killing it; onCreate then reads
        // the table again and decides again whether to stay.
        return START_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    fun buildNotification(activeCount: Int, percent: Int, currentTitle: String): Notification {
        // Two active items at 40% read "2 · 40%"; a single item shows its title in place of the
        // count.
        val subtitle = if (activeCount <= 1) {
            "$currentTitle · $percent%"
        } else {
            "$activeCount · $percent%"
        }

        return NotificationCompat.Builder(this, "downloads")
            .setSmallIcon(R.drawable.ic_stat_notify)
            .setContentTitle(getString(R.string.downloads_notification_title))
            .setContentText(subtitle)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(100, percent, false)
            .build()
    }
}
