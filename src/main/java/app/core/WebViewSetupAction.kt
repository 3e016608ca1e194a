/*
 * Suspending action that destroys whichever WebView the shared reference holds when it runs.
 */
package app.core

import android.webkit.WebView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class WebViewSetupAction(
    private val host: WebSourceResolver,
    private val webViewRef: Ref.ObjectRef<WebView?>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The reference's element is read at call time, so the action sees the latest WebView
        // assigned to it.
        WebSourceResolver.destroyWebView(host, webViewRef.element)
    }
}
