/*
 * Builds the full-screen ad WebView in mode 0, or handles a cancel-style call in any other mode,
 * sharing three Compose state holders with the page client and with other code. In mode 0 the view
 * is configured, then given a WebPageClient that writes to the same loading and failed holders.
 * The view is stored in the webView holder, and the ad URL from AdGate is loaded. In the other
 * mode the same holders are read as different types: failed receives the Long argument, and
 * webView is read as a Job to cancel.
 */
package app.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import norrarix.ott.ads.AdGate
import kotlinx.coroutines.Job

/**
 * Mode 0 builds the fullscreen ad WebView. The platform `WebView(context)` construction is wrapped
 * in try-catch so an init failure marks the ad as failed and returns a plain view instead of
 * crashing. Any other mode marks loading, stores the given value and cancels the pending job.
 */
class WebViewFactory(
    private val loading: MutableState<Any?>,
    private val failed: MutableState<Any?>,
    private val webView: MutableState<Any?>,
    private val mode: Int,
) : (Any?) -> Any? {
    /**
     * The argument is a Context in mode 0 and a Long otherwise; a wrong type fails the cast. The
     * result is the created View in mode 0 and Unit otherwise.
     */
    override fun invoke(p1: Any?): Any? {
        when (mode) {
            0 -> {
                val ctx = p1 as Context
                return try {
                    // The view@ label lets the CookieManager block below refer to the WebView,
                    // because inside that block this is the CookieManager.
                    WebView(ctx).apply view@{
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                        )
                        // Keep the ad WebView out of the focus chain.
                        isFocusable = false
                        isFocusableInTouchMode = false
                        // Runs before the explicit settings below, so any value it gives those
                        // same settings is replaced.
                        applyWebDefaults()
                        settings.apply {
                            javaScriptEnabled = true
                            domStorageEnabled = true
                            javaScriptCanOpenWindowsAutomatically = true
                            // Let the ad page open pop-up windows.
                            setSupportMultipleWindows(true)
                            // Compatibility mode lets a secure page load some insecure
                            // subresources instead of blocking them all.
                            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                            // Lets ad media autoplay without a tap.
                            mediaPlaybackRequiresUserGesture = false
                            loadWithOverviewMode = true
                            useWideViewPort = true
                            cacheMode = WebSettings.LOAD_DEFAULT
                            // Local file and content access is not needed.
                            allowFileAccess = false
                            allowContentAccess = false
                        }
                        CookieManager.getInstance().apply {
                            setAcceptCookie(true)
                            // Third-party cookie acceptance is set per WebView instance, so it
                            // takes this view rather than applying globally.
                            setAcceptThirdPartyCookies(this@view, true)
                        }
                        // The client gets the same loading and failed holders, so page events
                        // update the state this factory also writes on failure.
                        webViewClient = WebPageClient(loading, failed)
                        webChromeClient = WebChromeHandler()
                        // Stored before loading starts, so the holder has the view even when the
                        // URL turns out blank.
                        webView.value = this
                        val url = AdGate.getAdUrl()
                        // isBlank treats whitespace-only URLs the same as empty ones.
                        if (url.isBlank()) {
                            // No ad URL configured: fall back to the app instead of loading an
                            // empty page.
                            failed.value = true
                            setLoading(loading, false)
                        } else {
                            loadUrl(url)
                        }
                    }
                } catch (error: Throwable) {
                    error.message
                    failed.value = true
                    setLoading(loading, false)
                    View(ctx)
                }
            }
            else -> {
                loading.value = true
                failed.value = p1 as Long
                (webView.value as Job?)?.cancel(null)
                return Unit
            }
        }
    }
}
