/*
 * Loops until the caller-owned stop flag is set, and every two seconds dispatches a synthetic tap
 * at the WebView's centre, then runs a script that calls play() on each video element and clicks
 * common player overlay buttons. The flag is checked only before each delay, so one more pass can
 * run after it is set.
 */
package app.core

import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebView
import kotlinx.coroutines.delay
import java.util.concurrent.atomic.AtomicBoolean

// Cada 2 s toca el centro del WebView y fuerza la reproducción de los vídeos hasta que se detenga.
class WebVideoAutoPlay(
    private val stopped: AtomicBoolean,
    private val webView: WebView?
) {

    suspend fun run() {
        while (!stopped.get()) {
            // Delay comes first, so the first tap lands about 2 s after start. Coroutine
            // cancellation thrown by delay sits outside the try and ends the loop.
            delay(2_000L)
            try {
                // With a null webView the loop keeps running but does nothing.
                webView?.let { wv ->
                    val cx = wv.width / 2f
                    val cy = wv.height / 2f
                    // A view that is not yet laid out skips the tap, but the script still runs.
                    if (cx > 0 && cy > 0) {
                        val ts = SystemClock.uptimeMillis()
                        val down = MotionEvent.obtain(ts, ts, MotionEvent.ACTION_DOWN, cx, cy, 0)
                        // The up event is stamped 100 ms after the down, but both are dispatched
                        // immediately and recycled afterwards to return them to the pool.
                        val up = MotionEvent.obtain(ts, ts + 100, MotionEvent.ACTION_UP, cx, cy, 0)
                        wv.dispatchTouchEvent(down)
                        wv.dispatchTouchEvent(up)
                        down.recycle()
                        up.recycle()
                    }
                    wv.evaluateJavascript(
                        """
                        var videos = document.querySelectorAll('video');
                        for (var i = 0; i < videos.length; i++) { videos[i].play(); }
                        var btns = document.querySelectorAll('.vjs-big-play-button, .plyr__control--overlaid, .jw-display-icon-display, .play-button');
                        for (var i = 0; i < btns.length; i++) { btns[i].click(); }
                        """.trimIndent(),
                        null
                    )
                }
            } catch (e: Exception) {
                // Se ignora y se reintenta en la siguiente vuelta.
            }
        }
    }
}
