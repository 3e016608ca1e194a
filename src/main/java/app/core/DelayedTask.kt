/*
 * Runs one of two jobs on a thread, chosen by kind. Kind 0 runs a block inside an optional trace
 * section, then reports success or failure to both a LiveData holder and a callback. Any other
 * kind passes its fields, cast to session types, to SessionToken.a. Fields are untyped, so the
 * caller must supply objects matching the kind or a cast throws.
 */
package app.core

import android.content.Context
import android.os.Trace
import androidx.lifecycle.MutableLiveData
import androidx.media3.session.SessionToken
import androidx.media3.session.legacy.MediaControllerCompat
import androidx.media3.session.legacy.MediaSessionCompat

class DelayedTask(
    private val target: Any,
    private val label: String,
    private val payload: Any?,
    private val holder: Any?,
    private val listener: Any?,
    private val kind: Int
) : Runnable {

    override fun run() {

        when (kind) {

            0 -> {
                val block = payload as () -> Unit
                val result = holder as MutableLiveData<Results>
                val callback = listener as ResultCallback
                val provider = target as StreamListener

                val traced = InternalUtils.isTraceEnabled()

                try {

                    if (traced) {
                        Trace.beginSection(InternalUtils.truncateForLog(label))
                    }

                    try {
                        block()
                        val success = Results.Success
                        result.postValue(success)
                        callback.onSuccess(success)
                    } catch (e: Throwable) {
                        val failure = Results.Failure(e)
                        result.postValue(failure)
                        callback.onFailure(e)
                    }

                } finally {
                    // The section is closed in finally only when it was opened, so begin and end
                    // stay paired even if a callback throws.
                    if (traced) {
                        Trace.endSection()
                    }
                }
            }

            else -> {
                SessionToken.a(
                    target as Context,
                    label,
                    payload as MediaSessionCompat.Token,
                    holder as MediaControllerCompat,
                    listener as SessionCallback
                )
            }
        }
    }
}
