package app.core

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import app.core.da

internal class ErrorCallbackHandler(
    private val completed: AtomicBoolean,
    private val listener: da<*>,
    private val fetcher: StreamPlayer,
    private val scope: CoroutineScope,
    private val resultRef: Ref.ObjectRef<ImageResult>
) : Function1<Throwable?, Unit> {
    override fun invoke(e: Throwable?) {
        PostAndAwait.resumeOnce(null, completed, resultRef, listener, scope, fetcher)
    }
}
