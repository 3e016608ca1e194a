package app.core

import android.content.Context
import java.lang.ref.WeakReference
import norrarix.ott.data.local.dao.DownloadDao

/**
 * The application context for code that has none at hand, and a weak reference to the activity in
 * front; MyTvApp sets both as it starts.
 */
object AppContextHolder {
    lateinit var instance: Context
    var appContext: Context? = null
    var appContextRef: WeakReference<Any>? = null

    /** Sets a download's state, stamped with the current time. */
    suspend fun updateDownloadState(dao: DownloadDao, downloadId: Long, newState: String) =
        app.core.updateDownloadState(dao, downloadId, newState)
}
