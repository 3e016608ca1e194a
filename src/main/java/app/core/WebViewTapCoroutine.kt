/*
 * Runs a loop against a WebView: the suspend invoke waits and then calls the private helper, which
 * sends a synthetic touch and runs a page script. The loop ends when the shared flag is set, or
 * when the coroutine is cancelled during delay.
 */
package app.core

import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import java.util.concurrent.atomic.AtomicBoolean

/** Every 1500 ms until [cancelled] is set: dispatches an 80 ms DOWN→UP touch at the centre
 *  of the WebView, clicks `#bigPlay` and plays every `<video>`. */
class WebViewTapCoroutine(
    private val cancelled: AtomicBoolean,
    private val webView: WebView?
) {
    suspend operator fun CoroutineScope.invoke() {
            // Tap every 1.5 s until cancelled.
            while (!cancelled.get()) {
                // The wait comes first, so the first tap lands 1.5 s after the loop starts.
                delay(1500)
                tapWebView(webView)
            }
        }

    private fun tapWebView(webView: WebView?) {
        // Any exception is swallowed so that one failed tap does not end the loop.
        try {
            if (webView == null) return
            val cx = webView.width / 2f
            val cy = webView.height / 2f
            // A view that has not been laid out has zero size, so the touch is skipped but the
            // script still runs.
            if (cx > 0f && cy > 0f) {
                val tapTime = SystemClock.uptimeMillis()
                val down = MotionEvent.obtain(
                    tapTime, tapTime, MotionEvent.ACTION_DOWN, cx, cy, 0
                )
                val up = MotionEvent.obtain(
                    tapTime, tapTime + 80, MotionEvent.ACTION_UP, cx, cy, 0
                )
                webView.dispatchTouchEvent(down)
                webView.dispatchTouchEvent(up)
                // The events are returned to the MotionEvent pool only after both have been
                // dispatched.
                down.recycle()
                up.recycle()
            }
            webView.evaluateJavascript(
                "(function(){\n" +
                    "  var b = document.getElementById('bigPlay');\n" +
                    "  if (b) b.click();\n" +
                    "  var vs = document.querySelectorAll('video');\n" +
                    "  for (var i = 0; i < vs.length; i++) { try { vs[i].play(); } catch(e){} }\n" +
                    "})();",
                null
            )
        } catch (e: Exception) { /* ignore */ }
    }
}
