package app.core

import android.webkit.WebView
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Gives the Prime C page 25 s to yield a stream. Unless the resolve finished first, it then
 * cancels the tap job, frees the WebView and resumes the caller with an empty result.
 */
internal class PageLoadWatcher(
    private val finished: AtomicBoolean,
    private val url: String,
    private val jobRef: Ref.ObjectRef<Job?>,
    private val resolver: PrimeCSourceResolver,
    private val webViewRef: Ref.ObjectRef<WebView>,
    private val continuation: CancellableContinuation<SourceResult>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DelayHelper.delay(25_000L)
        if (finished.compareAndSet(false, true)) {
            jobRef.element?.cancel()
            resolver.destroyWebView(webViewRef.element)
            if (continuation.isActive) continuation.resumeWith(Result.success(EmptyResult))
        }
    }
}
