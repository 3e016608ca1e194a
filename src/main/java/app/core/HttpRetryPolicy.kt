/*
 * Media3 load-error policy that allows three retries for media, two for manifests and one for
 * anything else. The wait before a retry grows with the error count: 500 ms, then 1 s, then 2 s
 * for every later error.
 */
package app.core

import androidx.media3.common.C
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy

internal class HttpRetryPolicy : DefaultLoadErrorHandlingPolicy() {

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getMinimumLoadableRetryCount(dataType: Int): Int = when (dataType) {
        C.DATA_TYPE_MEDIA -> 3
        C.DATA_TYPE_MANIFEST -> 2
        else -> 1
    }

    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        val ex = loadErrorInfo.exception
        if (ex is HttpDataSource.InvalidResponseCodeException) {
            // Returning C.TIME_UNSET stops retries for a code in StreamPlayer.permanentErrorCodes.
            // A 404 on anything other than a manifest is still retried.
            if (ex.responseCode in StreamPlayer.permanentErrorCodes &&
                (loadErrorInfo.mediaLoadData.dataType == C.DATA_TYPE_MANIFEST || ex.responseCode != 404)) {
                return C.TIME_UNSET
            }
        }
        return when (loadErrorInfo.errorCount) {
            1 -> 500L
            2 -> 1_000L
            else -> 2_000L
        }
    }
}
