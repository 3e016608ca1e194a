package norrarix.ott.presentation.splash

import app.core.AppConfig
import app.core.TaskRunner
import app.core.UpdateCheckCoroutine

/**
 * The startup steps the splash waits for, run in order: the remote config first, then the update
 * check, whose result the splash reads through UpdateManager's gate.
 */
object StartupSequencer {
    suspend fun initialize() {
        TaskRunner.runSuspend("RemoteConfig") { AppConfig.fetchRemoteConfig() }
        UpdateCheckCoroutine()
    }
}
