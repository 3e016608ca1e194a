/*
 * Suspends a caller until a page-load task posted to the controller's main handler yields a result
 * string, with cancellation routed through a handler of its own. The task, the cancellation
 * handler and resumeOnce share one done flag, the continuation and one WebView reference.
 * resumeOnce lets only its first call through, resuming the caller and then posting destruction of
 * that WebView on the main handler.
 */
package app.core

import android.webkit.WebView
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class LoadPageCoroutine(
        private val controller: PlaybackController,
        private val url: String,
        private val script: String) {

        companion object {

            fun resumeOnce(done: Ref.BooleanRef, cont: CancellableContinuation<String?>,
                  controller: PlaybackController, webView: Ref.ObjectRef<WebView?>,
                  result: String?) {
                if (done.element) return
                done.element = true
                // The isActive check keeps a continuation that has already been cancelled from
                // being resumed.
                if (cont.isActive) {
                    cont.resume(result)
                }
                controller.mainHandler.post(WebViewDestroyer(webView))
            }
        }

        suspend fun load(): String? = suspendCancellableCoroutine { cont: CancellableContinuation<String?> ->
            val webView = Ref.ObjectRef<WebView?>()
            val done = Ref.BooleanRef()

            this.controller.mainHandler.post(LoadPageTask(done, cont, webView, this.controller, this.url, this.script))
            cont.invokeOnCancellation(LoadCancelHandler(done, cont, this.controller, webView))
        }
    }
