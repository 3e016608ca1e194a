package app.core

import android.content.Context
import coil.decode.ImageSources
import norrarix.ott.ads.AdGate

class LazyContextAction(
    private val appContext: Context,
    private val mode: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        when (this.mode) {
            0 -> {
                val max = (AdGate.maxAttemptsFlow.value as Number).toInt()
                // Runs only when no attempts remain: stop fetching, clear the flags, start a
                // refresh.
                if (max <= 0) {
                    AdGate.fetchJob?.cancel(null)
                    AdGate.loadingFlow.value = false
                    AdGate.activeFlow.value = false
                    val context = appContext.applicationContext
                    CoroutineLauncher.launch(
                        AdGate.scope,
                        null,
                        null,
                        AdRefresh(context, null),
                    )
                    val pending = AdGate.pendingAction
                    // Cleared before it is invoked, so the pending action runs at most once, even
                    // if it triggers this path again.
                    AdGate.pendingAction = null
                    pending?.invoke()
                }
                return Unit
            }
            1 -> return ImageSources.a(appContext)
            else -> return ImageSources.b(appContext)
        }
    }
}
