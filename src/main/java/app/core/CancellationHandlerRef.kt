/*
 * Wraps a bound receiver as a three-argument function reference whose reported name and signature
 * depend on kind. When invoked, it passes the receiver's b, the element and the context to nO.f.
 * Kind 0 passes the element as it is, and any other kind first unwraps it through db.b().
 */
package app.core

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.FunctionReferenceImpl
import app.core.db
import app.core.m9
import app.core.nO

class CancellationHandlerRef(
    p: Any?,
    val kind: Int
): FunctionReferenceImpl(
    3,
    p,
    m9::class.java,
    if (kind == 1) "onCancellationChannelResultImplDoNotCall"
    else "onCancellationImplDoNotCall",
    if (kind == 1) "onCancellationChannelResultImplDoNotCall-5_sEAP8(Ljava/lang/Throwable;Ljava/lang/Object;Lkotlin/coroutines/CoroutineContext;)V"
    else "onCancellationImplDoNotCall(Ljava/lang/Throwable;Ljava/lang/Object;Lkotlin/coroutines/CoroutineContext;)V",
    0
), Function3<Throwable?, Any?, CoroutineContext, Unit>
{
    override fun invoke(cause: Throwable?, element: Any?, context: CoroutineContext) {
        when (kind) {
            0 -> nO.f((receiver as m9).b!!, element, context)
            else -> nO.f((receiver as m9).b!!, (element as db).b()!!, context)
        }
    }
}
