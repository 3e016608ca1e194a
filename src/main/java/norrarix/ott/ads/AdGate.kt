package norrarix.ott.ads

import android.content.Context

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

    private val scope = app.core.CoroutineScopes.create(
        app.core.CoroutineLauncher.defaultContext() + (app.core.MainDispatcher.instance as app.core.HandlerHolder).dispatcher,
    )
    var fetchJob: app.core.AsyncJob? = null
    var pendingAction: (() -> Unit)? = null

    private val loadingFlow: app.core.MutableStateFlowImpl<Boolean> =
        app.core.StateCellFactory.create(false)
    val loading = app.core.ReadOnlyStateFlow(loadingFlow)

    private val maxAttemptsFlow: app.core.MutableStateFlowImpl<Int> =
        app.core.StateCellFactory.create(10)
    val maxAttempts = app.core.ReadOnlyStateFlow(maxAttemptsFlow)

    private val attemptCountFlow: app.core.MutableStateFlowImpl<Int> =
        app.core.StateCellFactory.create(0)
    val attemptCount = app.core.ReadOnlyStateFlow(attemptCountFlow)

    private val activeFlow: app.core.MutableStateFlowImpl<Boolean> =
        app.core.StateCellFactory.create(false)
    val active = app.core.ReadOnlyStateFlow(activeFlow)

    // Marks the gate active and runs the loader in the background.
    fun start(context: Context, action: () -> Unit) {
        activeFlow.value = true
        val appCtx = context.applicationContext
        app.core.CoroutineLauncher.launch(
            scope,
            null,
            null,
            app.core.AdGateLoader(appCtx, action, null),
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

    fun getAdUrl(): String =
        if (nativeLoaded) runCatching { nativeGetAdUrl() }.getOrElse { e -> e.message; "" }
        else ""
}
