/*
 * Resolves a page URL to a SourceResult by loading it in a 1920x1080 WebView with JavaScript and
 * DOM storage enabled, then suspending until a result is delivered. A ResolverJob on the main
 * dispatcher, the StreamInterceptClient and the cancellation handler all receive the same done
 * flag, job reference, WebView reference and continuation. completeOnce flips that flag, so only
 * its first caller resumes the wait and starts cleanup.
 */
package app.core

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

// Loads the page in an off-screen WebView and suspends until a source
// result is delivered exactly once.
class WebViewSourceResolver(val url: String, val config: PlaybackConfig) :
    suspend (CoroutineScope) -> SourceResult {

        override suspend fun invoke(scope: CoroutineScope): SourceResult =
            suspendCancellableCoroutine { continuation ->
                val done = AtomicBoolean(false)
                // Uri.parse does no validation, so host is null for a URL without an authority,
                // and it is passed to the client as is.
                val host = Uri.parse(url).host
                // Both references start empty and are filled later, which lets the job and the
                // client be built before the values they share exist.
                val webViewRef = Ref.ObjectRef<WebView?>()
                val jobRef = Ref.ObjectRef<Job?>()

                // This job is launched in a fresh main-thread scope rather than the caller's
                // scope, so it is stopped only by cancellation in completeOnce or by finishing on
                // its own.
                val timeoutJob = CoroutineScope(Dispatchers.Main).launch(
                    block = { ResolverJob(done, jobRef, config, webViewRef, continuation).run() },
                )

                // Any Exception during setup ends the wait with an ErrorResult instead of leaving
                // the caller suspended.
                try {
                    val webView = WebView(config.context).apply {
                        this.settings.apply {
                            javaScriptEnabled = true
                            domStorageEnabled = true
                            userAgentString =
                                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) " +
                                        "AppleWebKit/537.36 (KHTML, like Gecko) " +
                                        "Chrome/124.0.0.0 Safari/537.36"
                            mediaPlaybackRequiresUserGesture = false
                        }

                        // The view is measured and laid out at a fixed 1920x1080, so the page has
                        // a real viewport even if it is never attached.
                        layoutParams = ViewGroup.LayoutParams(1920, 1080)
                        val widthSpec = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
                        val heightSpec = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY)
                        measure(widthSpec, heightSpec)
                        layout(0, 0, 1920, 1080)

                        // The client gets the same shared state, so page events can complete the
                        // call.
                        webViewClient = StreamInterceptClient(
                            jobRef,
                            done,
                            this@WebViewSourceResolver.url,
                            config,
                            host,
                            timeoutJob,
                            continuation,
                            webViewRef
                        )
                    }
                    // The reference is set only after construction succeeds; cleanup reads it
                    // through the shared reference.
                    webViewRef.element = webView

                    // With no held context the root is null and the page still loads unattached; a
                    // held context that is not an Activity throws ClassCastException, which the
                    // catch turns into an ErrorResult.
                    val activity = AppContextHolder.appContextRef?.get() as Activity?
                    val root = activity?.findViewById<ViewGroup>(android.R.id.content)
                    if (root != null) {
                        // Attached invisibly and off-screen so the page renders without showing.
                        webView.apply {
                            alpha = 0f
                            translationX = -30_000f
                            isFocusable = false
                            isFocusableInTouchMode = false
                        }
                        // Index 0 places the view first among the content view's children, behind
                        // the rest of the UI.
                        root.addView(webView, 0, ViewGroup.LayoutParams(1920, 1080))
                    }

                    webView.loadUrl(url, emptyMap())
                    // Cancelling the caller runs ResolverTimeoutTask with the same shared state.
                    continuation.invokeOnCancellation(
                        ResolverTimeoutTask(done, timeoutJob, jobRef, continuation, config, webViewRef)
                    )
                } catch (e: Exception) {
                    completeOnce(done, timeoutJob, jobRef, continuation, config, webViewRef, ErrorResult(e))
                }
            }

        companion object {
            // Delivers [result] only on the first call; cancels the pending jobs
            // and schedules the cleanup on the main dispatcher.
            @JvmStatic
            fun completeOnce(
                done: AtomicBoolean,
                timeoutJob: Job,
                jobRef: Ref.ObjectRef<Job?>,
                continuation: CancellableContinuation<SourceResult>,
                config: PlaybackConfig,
                webViewRef: Ref.ObjectRef<WebView?>,
                result: SourceResult,
            ) {
                // Later calls find the flag already set and do nothing, so a result that arrives
                // after completion is dropped.
                if (done.compareAndSet(false, true)) {
                    timeoutJob.cancel(null)
                    jobRef.element?.cancel(null)
                    // Cleanup with the WebView reference is posted to the main dispatcher instead
                    // of running inline.
                    CoroutineScope(Dispatchers.Main).launch { ReportResult(config, webViewRef) }
                    // A continuation that is no longer active, such as one already cancelled, is
                    // not resumed.
                    if (continuation.isActive) {
                        continuation.resume(result)
                    }
                }
            }
        }
    }
