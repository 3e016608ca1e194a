package app.core

import android.webkit.WebView
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal object WebStreamResolver {
    /**
     * Only the first caller gets through: it cancels the timeout and tap jobs, frees the WebView
     * on the main thread and resumes [continuation] with [streams] unless it was cancelled.
     */
    fun finishWith(
        resolved: AtomicBoolean,
        timeoutJob: Job,
        jobRef: Ref.ObjectRef<Job?>,
        continuation: CancellableContinuation<Any?>,
        provider: FrenchDubProvider,
        webViewRef: Ref.ObjectRef<Any?>,
        streams: List<EngineStream>,
    ) {
        if (!resolved.compareAndSet(false, true)) return
        timeoutJob.cancel(null)
        jobRef.element?.cancel(null)
        CoroutineScope(Dispatchers.Main).launch {
            provider.destroyWebView(webViewRef.element as? WebView)
            webViewRef.element = null
        }
        if (continuation.isActive) continuation.resume(streams)
    }
}
