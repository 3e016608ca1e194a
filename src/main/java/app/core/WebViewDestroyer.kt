/*
 * Runnable that tears down the WebView held in the shared ref, if any, then clears the ref.
 */
package app.core

import android.webkit.WebView
import kotlin.jvm.internal.Ref

internal class WebViewDestroyer(
    private val webViewRef: Ref.ObjectRef<WebView?>
) : Runnable {
    override fun run() {
        webViewRef.element?.apply {
            stopLoading()
            loadUrl("about:blank")
            clearHistory()
            removeAllViews()
            destroy()
        }
        // Clearing the ref makes a second run do nothing.
        webViewRef.element = null
    }
}
