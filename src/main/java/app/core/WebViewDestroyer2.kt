/*
 * Tears down a WebView held in a Ref: it stops loading, switches to a blank page and destroys the
 * view, then clears the Ref so later readers see null.
 */
package app.core

import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

class WebViewDestroyer2(
    private val scope: CoroutineScope,
    private val webViewRef: Ref.ObjectRef<WebView?>
) : Runnable {
    override fun run() {
        try {
            webViewRef.element?.stopLoading()
            webViewRef.element?.loadUrl("about:blank")
            webViewRef.element?.destroy()
        } catch (e: Throwable) {
            // Teardown errors are ignored; the reference is cleared regardless.
        }
        webViewRef.element = null
    }
}
