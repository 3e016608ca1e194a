/*
 * Builds an asynchronous Handler on a given Looper by reflection, trying a static factory on newer
 * APIs and a three-argument constructor on older ones, then wraps a main-looper handler as a
 * coroutine dispatcher held in the companion.
 */
package app.core

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.android.asCoroutineDispatcher

abstract class HandlerFactory {
    companion object {
        const val NONE = 0

        // Handler asíncrono: createAsync en API 28+, constructor oculto en versiones anteriores.
        fun createHandler(looper: Looper): Handler {
            // From API 28 the static createAsync(Looper) is invoked with a null receiver; any
            // reflective failure here propagates to the caller.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                return Handler::class.java
                    .getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(null, looper) as Handler
            }
            // The third constructor argument true requests async messages; only
            // NoSuchMethodException falls back to a plain synchronous Handler.
            return try {
                Handler::class.java
                    .getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                    .newInstance(looper, null, true) as Handler
            } catch (e: NoSuchMethodException) {
                Handler(looper)
            }
        }
        @Volatile private var choreographer: android.view.Choreographer? = null
        /**
         * runCatching turns any failure of createHandler into a null dispatcher instead of failing
         * companion initialization.
         */
        private val handlerHolder: kotlinx.coroutines.android.HandlerDispatcher? = runCatching {
            createHandler(Looper.getMainLooper()).asCoroutineDispatcher()
        }.getOrNull()
    }
}
