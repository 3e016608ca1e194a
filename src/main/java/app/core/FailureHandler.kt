package app.core

import android.os.Handler
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

/**
 * عند الفشل: يسجّل الفشل في [failed] وينشر مهمة المتابعة على [mainHandler].
 */
class FailureHandler(
    private val failed: AtomicBoolean,
    private val mainHandler: Handler,
    private val scope: CoroutineScope,
    private val holder: Ref.ObjectRef<Any>
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        // The flag is set before posting, so the posted continuation already observes the failure.
        failed.set(true)
        mainHandler.post(WebEngineHelper2(scope, holder))
    }
}
