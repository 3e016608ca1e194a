/*
 * Loads url in a hidden WebView and suspends until it resumes with a String or null. complete uses
 * done so that only the first finisher resumes: the 60-second timer, coroutine cancellation or a
 * setup exception. M3u8InterceptClient also receives done, the job and view lookups and cont, so
 * it can finish the call.
 */
package app.core

import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WebPageLoader(private val config: PrimeFrProvider, private val url: String) {
    suspend fun CoroutineScope.loadPage() = kotlinx.coroutines.suspendCancellableCoroutine<String?> { cont ->
        var jobRef: kotlinx.coroutines.Job? = null
        var webViewRef: android.webkit.WebView? = null
        val done = java.util.concurrent.atomic.AtomicBoolean(false)

        // Runs only once: cancels the job, posts the WebView teardown and resumes with the result
        fun complete(value: String?) {
            // compareAndSet turns every later call into a no-op, which prevents a second resume
            // and a double destroy.
            if (done.compareAndSet(false, true)) {
                jobRef?.cancel()
                // Teardown is posted to the view's own thread and swallows any exception raised
                // while detaching or destroying.
                webViewRef?.let { wv -> wv.post { try { (wv.parent as? android.view.ViewGroup)?.removeView(wv); wv.stopLoading(); wv.destroy() } catch (_: Exception) {} } }
                if (cont.isActive) cont.resume(value)
            }
        }

        // With no activity, config.context is used and host is null, so the view is never
        // attached.
        val ctx = app.core.AppContextHolder.appContextRef?.get() as android.app.Activity?
        val host = ctx?.window?.decorView as? android.view.ViewGroup

        try {
            // Invisible 1x1 WebView, attached to the current activity's window when there is one
            android.webkit.WebView(ctx ?: config.context).apply {
                visibility = android.view.View.INVISIBLE
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.mediaPlaybackRequiresUserGesture = false
                settings.userAgentString = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
            }.also { wv ->
                webViewRef = wv
                host?.addView(wv, android.view.ViewGroup.LayoutParams(1, 1))
                wv.webViewClient = M3u8InterceptClient(done, { jobRef }, { webViewRef }, cont, this@loadPage)
                // Resolves with null after 60000 ms unless complete already ran and cancelled this
                // job.
                jobRef = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main).launch {
                    delay(60000); complete(null)
                }
                // On cancellation cont is no longer active, so complete only tears down and skips
                // resume.
                cont.invokeOnCancellation { complete(null) }
                wv.loadUrl(url, mapOf("Referer" to config.baseUrl + "/"))
            }
        } catch (e: Exception) {
            e.message
            complete(null)
        }
    }
}
