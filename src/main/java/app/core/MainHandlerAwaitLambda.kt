/*
 * Wraps a main-thread subtitle load in a suspending call: await posts a WebViewLoader to the main
 * looper and suspends until the continuation is resumed, then returns that value. The loader and
 * the cancellation handler share one handler, scope, holder and resumed flag.
 */
package app.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.jvm.internal.Ref
import norrarix.ott.presentation.tv.player.TvPlayerViewModel

class MainHandlerAwaitLambda(
    private val viewModel: TvPlayerViewModel,
    private val context: Context,
    private val subtitleUrl: String,
    private val language: String,
) {

    suspend fun await(scope: CoroutineScope): Any? =
        suspendCancellableCoroutine<Any?> { continuation ->
            // The loader runs on the main thread and resumes the continuation once it is done.
            val mainHandler = Handler(Looper.getMainLooper())
            // Empty holder that the loader and the cancellation handler both receive.
            val webViewRef = Ref.ObjectRef<Any?>()
            val isResumed = AtomicBoolean(false)
            mainHandler.post(
                WebViewLoader(
                    webViewRef,
                    context,
                    isResumed,
                    continuation,
                    subtitleUrl,
                    language,
                    viewModel,
                    mainHandler,
                    scope,
                )
            )
            // Registered after the post, so the loader may already be queued when cancellation
            // arrives.
            continuation.invokeOnCancellation(
                FailureHandler(
                    isResumed,
                    mainHandler,
                    scope,
                    webViewRef,
                )
            )
        }
}
