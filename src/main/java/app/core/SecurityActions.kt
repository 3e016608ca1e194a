package app.core

import android.os.Process

/**
 * Posted by [SecurityChecker.publishThreats] once threats are found: ends the app's process.
 */
class SecurityActions(private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            else -> Process.killProcess(Process.myPid())
        }
    }
}
