/*
 * Tears down the WebView held in a shared reference when run, swallowing any failure during
 * teardown, then always clears the reference.
 */
package app.core

import android.webkit.WebView
import kotlin.jvm.internal.Ref

class WebViewDestroyer(private val webViewRef: Ref.ObjectRef<WebView?>) : Runnable {
    override fun run() {
        runCatching {
            webViewRef.element?.apply {
                stopLoading()
                loadUrl("about:blank")
                clearHistory()
                removeAllViews()
                destroy()
            }
        }
        webViewRef.element = null
    }
}
