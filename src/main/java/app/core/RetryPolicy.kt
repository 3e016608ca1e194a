package app.core

import androidx.media3.common.C
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy

/** Load error policy with fixed retry counts and a stepped retry delay. */
class RetryPolicy : DefaultLoadErrorHandlingPolicy() {

    // Data types 1 and 4 get 3 retries, all others 2
    override fun getMinimumLoadableRetryCount(dataType: Int): Int {
        return if (dataType == 1 || dataType == 4) 3 else 2
    }

    // Listed HTTP response codes are not retried; otherwise wait 500/1000/2000 ms
    override fun getRetryDelayMsFor(errorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        val iOException = errorInfo.exception
        if (iOException is HttpDataSource.InvalidResponseCodeException) {
            // TIME_UNSET tells the player not to retry this load error at all.
            if (PlaybackController.blockedStatusCodes.contains(iOException.responseCode)) {
                return C.TIME_UNSET
            }
        }
        val count = errorInfo.errorCount
        // errorCount 1 waits 500 ms, 2 waits 1000 ms, and 3 or more wait 2000 ms.
        return if (count != 1) (if (count != 2) 2000L else 1000L) else 500L
    }
}
