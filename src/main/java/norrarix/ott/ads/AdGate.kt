package norrarix.ott.ads

import android.content.Context
import kotlinx.coroutines.flow.asStateFlow

object AdGate {
    /**
     * Loads the native library once; if it is missing this stays false and getAdUrl returns an
     * empty string instead of failing.
     */
    private val nativeLoaded = try {
        System.loadLibrary("primetvsec"); true
    } catch (e: UnsatisfiedLinkError) {
        e.message; false
    }

    private external fun nativeGetAdUrl(): String

    internal val scope = kotlinx.coroutines.CoroutineScope(
        app.core.CoroutineLauncher.defaultContext() + kotlinx.coroutines.Dispatchers.Main,
    )
    var fetchJob: kotlinx.coroutines.Job? = null
    var pendingAction: (() -> Unit)? = null

    internal val loadingFlow: kotlinx.coroutines.flow.MutableStateFlow<Boolean> =
        kotlinx.coroutines.flow.MutableStateFlow(false)
    val loading = loadingFlow.asStateFlow()

    internal val maxAttemptsFlow: kotlinx.coroutines.flow.MutableStateFlow<Int> =
        kotlinx.coroutines.flow.MutableStateFlow(10)
    val maxAttempts = maxAttemptsFlow.asStateFlow()

    internal val attemptCountFlow: kotlinx.coroutines.flow.MutableStateFlow<Int> =
        kotlinx.coroutines.flow.MutableStateFlow(0)
    val attemptCount = attemptCountFlow.asStateFlow()

    internal val activeFlow: kotlinx.coroutines.flow.MutableStateFlow<Boolean> =
        kotlinx.coroutines.flow.MutableStateFlow(false)
    val active = activeFlow.asStateFlow()

    // Marks the gate active and runs the loader in the background.
    fun start(context: Context, action: () -> Unit) {
        activeFlow.value = true
        val appCtx = context.applicationContext
        app.core.CoroutineLauncher.launch(
            scope,
            null,
            null,
            app.core.AdGateLoader(appCtx, action),
            3,
        )
    }

    // Stops a running load and then runs the action that was waiting for it.
    fun reset() {
        // Does nothing unless a load is in progress, so a waiting action only runs here while
        // loading is true.
        if (!loadingFlow.value) return
        fetchJob?.cancel()
        loadingFlow.value = false
        activeFlow.value = false
        // The action is cleared before it runs, so a reset or start made from inside it cannot run
        // the same action twice.
        val action = pendingAction
        pendingAction = null
        action?.invoke()
    }

    /** The ad service is not part of this build: this stand-in always answers "no ad" (null). */
    private suspend fun fetchAd(): String? = null

    // With no ad to show, the waiting play goes on at once; the watch cooldown is left as it is.
    suspend fun tryFetchAd() {
        if (fetchAd() == null) reset()
    }

    // Asks ahead for the next ad; a "no ad" answer leaves nothing to keep.
    suspend fun prefetchAd() {
        fetchAd()
    }

    fun getAdUrl(): String =
        if (nativeLoaded) runCatching { nativeGetAdUrl() }.getOrElse { e -> e.message; "" }
        else ""
}
