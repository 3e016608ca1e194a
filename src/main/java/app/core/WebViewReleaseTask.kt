package app.core

import android.webkit.WebView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/** Frees the Prime C WebView; launched on the main thread once the resolve is over. */
internal class WebViewReleaseTask(
    private val resolver: PrimeCSourceResolver,
    private val webViewRef: Ref.ObjectRef<WebView>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        resolver.destroyWebView(webViewRef.element)
    }
}
