/*
 * A Runnable carrying a target, an argument and a kind; on run it casts both objects to the types
 * that kind expects and performs one action. Many kinds just forward to static helpers of media3,
 * lifecycle or activity classes. Others do their own work: setting a deferred provider once,
 * adding to a lazily resolved set, fanning a state value out to constraint listeners, running a
 * task under a thread priority and policy, restoring a cached App Check token from shared
 * preferences, completing a callable's result sink, posting a delayed profile write, or running a
 * command and then scheduling an executor's next one.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.StrictMode
import androidx.activity.ComponentActivity
import androidx.lifecycle.DispatchQueue
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.Timeline
import androidx.media3.common.VideoSize
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.NetworkTypeObserver
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.drm.OfflineLicenseHelper
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.source.preload.PreloadMediaSource
import androidx.media3.exoplayer.video.VideoRendererEventListener
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.media3.session.MediaBrowser
import androidx.media3.ui.PlayerView
import androidx.profileinstaller.ProfileInstallerInitializer
import java.io.IOException
import java.util.Random
import java.util.UUID
import java.util.concurrent.Callable
import org.json.JSONException
import org.json.JSONObject
import com.google.common.util.concurrent.ListenableFuture

class TaskRunnable2(
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
    @JvmField val kind: Int
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Nothing checks that target and argument match the kind; a wrong type throws
        // ClassCastException when run.
        when (kind) {
            0 -> AudioRendererEventListener.EventDispatcher.l(
                target as AudioRendererEventListener.EventDispatcher?,
                argument as String?
            )
            // The UUID is passed on in its standard hyphenated string form.
            1 -> {
                val string = (argument as UUID).toString()
                IdNotifier.notifyId(target as IdListener, string)
            }
            2 -> ComponentActivity.`_access$addObserverForBackInvoker`(target as ComponentActivity, argument as BackDispatcher)
            3 -> {
                val holder = target as ProviderHolder
                val result = argument as com.google.firebase.inject.Provider<*>
                // A provider can be set only once: if resolved already differs from the UNSET
                // marker, a second call throws before any state changes.
                if (holder.resolved !== ProviderHolder.UNSET) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // Under the holder's lock the pending handler is taken and cleared while the
                // result is stored, so handle runs outside the lock and at most once per call.
                val pending = synchronized(holder) {
                    val previous = holder.pending
                    holder.pending = null
                    holder.resolved = result
                    previous
                }
                // The waiting handler, if any, gets the provider.
                pending?.handle(result)
            }
            4 -> {
                val lazySet = target as LazySetProvider
                val provider = argument as com.google.firebase.inject.Provider<*>
                var element: Any? = provider
                // While resolvedSet is null the provider itself goes into pendingSets; once
                // resolved, provider.get() runs under the lock and its value goes into resolvedSet
                // instead.
                synchronized(lazySet) {
                    // Once resolved, the provided value is stored instead of the provider.
                    val set = if (lazySet.resolvedSet == null) {
                        lazySet.pendingSets
                    } else {
                        lazySet.resolvedSet.also { element = provider.get() }
                    }
                    set.add(element)
                }
            }
            // Every listener in the list gets the same current state value, in list order.
            5 -> for (listener in target as List<*>) {
                (listener as androidx.work.impl.constraints.ConstraintListener<Any?>).onConstraintChanged((argument as ObservableState).value)
            }
            // Priority and, when given, the StrictMode policy are set on the current thread before
            // the wrapped runnable runs there; both settings stay on the thread afterwards.
            6 -> {
                val config = target as ThreadConfig
                Process.setThreadPriority(config.priority)
                val policy = config.policy
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                (argument as Runnable).run()
            }
            7 -> DefaultAudioSink.a(target as AudioSink.Listener?, argument as AudioSink.AudioTrackConfig?)
            // Rebuilds cachedToken from the stored token type and raw token, then completes the
            // request with null whatever happened.
            8 -> {
                val prefs = (target as AppCheckHolder).tokenStore.prefs as LazyValue
                val tokenType = (prefs.get() as SharedPreferences)
                    .getString("com.google.firebase.appcheck.TOKEN_TYPE", null)
                val rawToken = (prefs.get() as SharedPreferences)
                    .getString("com.google.firebase.appcheck.APP_CHECK_TOKEN", null)
                // If either stored value is missing, nothing is restored but the request is still
                // completed.
                if (tokenType != null && rawToken != null) {
                    try {
                        // DEFAULT maps to code 1 and UNKNOWN to code 2; any other stored type
                        // throws IllegalArgumentException, which the outer catch handles.
                        val typeCode = if (tokenType == "DEFAULT_APP_CHECK_TOKEN") {
                            1
                        } else {
                            if (tokenType != "UNKNOWN_APP_CHECK_TOKEN") {
                                throw IllegalArgumentException(
                                    "No enum constant com.google.firebase.appcheck.internal.StorageHelper.TokenType."
                                        + tokenType
                                )
                            }
                            2
                        }
                        // ordinalOf turns the code into the ordinal tested next: 0 parses the raw
                        // token as JSON, 1 hands it to Logger2.fromRawToken, and any other ordinal
                        // leaves cachedToken unchanged.
                        val ordinal = ModifierHelper.ordinalOf(typeCode)
                        if (ordinal != 0) {
                            if (ordinal == 1) {
                                (target as AppCheckHolder).cachedToken = Logger2.fromRawToken(rawToken)
                            }
                        } else {
                            // The JSON needs token, receivedAt and expiresIn; a missing or
                            // mistyped field throws JSONException, which is caught and leaves
                            // cachedToken as it was.
                            try {
                                val json = JSONObject(rawToken)
                                val token = json.getString("token")
                                val receivedAt = json.getLong("receivedAt")
                                val expiresIn = json.getLong("expiresIn")
                                (target as AppCheckHolder).cachedToken = Logger2(token, expiresIn, receivedAt)
                            } catch (e: JSONException) {
                                e.message
                            }
                        }
                    } catch (e: IllegalArgumentException) {
                        e.message
                        // An unreadable token type clears the stored token.
                        (prefs.get() as SharedPreferences).edit()
                            .remove("com.google.firebase.appcheck.APP_CHECK_TOKEN")
                            .remove("com.google.firebase.appcheck.TOKEN_TYPE").apply()
                    }
                }
                (argument as TokenRequest).result.setValue(null)
            }
            9 -> {
                val task = target as Callable<*>
                val holder = argument as CallableTaskHolder
                // The callable runs on this thread; its value goes to onSuccess and any Exception
                // it throws goes to onFailure, while Errors are not caught here.
                try {
                    val result = task.call()
                    (holder.sink as ResultSink).onSuccess(result)
                } catch (e: Exception) {
                    (holder.sink as ResultSink).onFailure(e)
                }
            }
            // Kinds 10 to 18 pass target and argument straight to static helpers of the named
            // classes.
            10 -> DispatchQueue.a(target as DispatchQueue?, argument as Runnable?)
            11 -> DownloadHelper.c(target as DownloadHelper?, argument as IOException?)
            12 -> DownloadHelper.e(target as DownloadHelper?, argument as DownloadHelper.Callback?)
            13 -> MediaBrowser.b(
                target as Consumer<MediaBrowser.Listener>?,
                argument as MediaBrowser.Listener?
            )
            14 -> MediaSourceEventListener.EventDispatcher.a(
                target as Consumer<MediaSourceEventListener>?,
                argument as MediaSourceEventListener?
            )
            15 -> NetworkTypeObserver.a(target as NetworkTypeObserver?, argument as NetworkTypeObserver.Listener?)
            16 -> OfflineLicenseHelper.b(target as OfflineLicenseHelper?, argument as SessionCallback?)
            17 -> PlayerView.a(target as PlayerView?, argument as Bitmap?)
            18 -> PreloadMediaSource.f(target as PreloadMediaSource?, argument as Timeline?)
            // Posts a profile write to the main looper after 5000 ms plus a random 0 to 999 ms; a
            // draw of 420 gives 5420 ms.
            19 -> {
                target as ProfileInstallerInitializer
                // From API 28 createAsync gives a handler whose messages are not held back by
                // synchronization barriers.
                val handler = if (Build.VERSION.SDK_INT >= 28) {
                    Handler.createAsync(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                val nextInt = Random().nextInt(Math.max(1000, 1))
                handler.postDelayed(ProfileWriteRunnable(argument as Context, 0), (nextInt + 5000).toLong())
            }
            // Hands the retrieved typeface to the waiting callback.
            20 -> (target as FontRetrievalCallback).onFontRetrieved(argument as Typeface)
            21 -> SimpleBasePlayer.p(target as SimpleBasePlayer?, argument as ListenableFuture<*>?)
            22 -> SphericalGLSurfaceView.b(target as SphericalGLSurfaceView?, argument as SurfaceTexture?)
            // Passes the speed text to the controller's onNetworkSpeed callback.
            23 -> (target as PlaybackController).onNetworkSpeed.invoke(argument as String)
            // Hands the token to the holder's launcher with a fixed second argument of 3.
            24 -> ((target as ScheduledTaskHolder).launcher as TaskLauncher).schedule(argument as RunnableToken, 3)
            25 -> {
                val command = target as Runnable
                val executor = argument as SerialExecutor
                // The finally moves the executor on to its next command even when this one throws,
                // so a failing command cannot stall the queue; the exception still propagates
                // after scheduleNext.
                try {
                    command.run()
                } finally {
                    executor.scheduleNext()
                }
            }
            // Same as kind 23, but for a StreamPlayer target.
            26 -> (target as StreamPlayer).onNetworkSpeed.invoke(argument as String)
            // Kind 27 forwards to Util; any kind not matched, including a negative one, dispatches
            // a video size change.
            27 -> Util.b(target as SessionCallback?, argument as ListenableFuture<*>?)
            else -> VideoRendererEventListener.EventDispatcher.f(
                target as VideoRendererEventListener.EventDispatcher?,
                argument as VideoSize?
            )
        }
    }
}
