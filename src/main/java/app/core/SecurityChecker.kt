/*
 * Runs network-interception, root, hook and debugger checks and exposes the outcome through
 * StateFlows. checkCompromised returns early on television or leanback devices; otherwise it runs
 * collectThreats on the IO dispatcher. Any threats found go to publishThreats, which sets the
 * summary and the compromised flag and schedules SecurityActions on the main looper. Nothing in
 * this object resets these flows, so once compromised is true it stays true for the process.
 */
package app.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import norrarix.ott.security.AntiHookDetector
import norrarix.ott.security.DebuggerDetector
import norrarix.ott.security.NetworkSnifferDetector
import norrarix.ott.security.RootDetector
import kotlinx.coroutines.MainScope

/**
 * Runtime security checks: network interception, root, hook frameworks and an attached debugger.
 *
 * On detection:
 * - `savedCompromised` flow is set to `true`
 * - `threatSummary` aggregates the detected signals
 */
object SecurityChecker {
    private val compromisedState: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val savedCompromised: StateFlow<Boolean> = compromisedState.asStateFlow()

    private val threatSummaryState: MutableStateFlow<String> = MutableStateFlow("")
    val threatSummary: StateFlow<String> = threatSummaryState.asStateFlow()

    private val interceptionState: MutableStateFlow<SniffingDetails?> = MutableStateFlow(null)
    /**
     * Holds the latest strong-interception result, and is set even on devices where that result is
     * not reported as a threat.
     */
    val networkInterception: StateFlow<SniffingDetails?> = interceptionState.asStateFlow()

    /**
     * Set by the first publishThreats call; later calls see it and skip posting SecurityActions
     * again.
     */
    @Volatile private var reported = false

    private val securityScope = MainScope()

    /**
     * Returns true at once on television or leanback devices, without running any check. Otherwise
     * the result is the negation of savedCompromised after the checks: true while no threat has
     * been published, false once one has.
     */
    suspend fun checkCompromised(context: Context): Boolean {
        if (isTamperedDevice(context)) return true
        withContext(Dispatchers.IO) {
            checkDeviceIntegrity(context.applicationContext)
        }
        return !savedCompromised.value
    }

    private fun checkDeviceIntegrity(context: Context) {
        val threats = ArrayList<String>()
        collectThreats(context, threats, true)
        if (threats.isNotEmpty()) {
            publishThreats(threats)
        }
    }

    // Each check runs on its own; a failing check is ignored.
    fun collectThreats(context: Context, threats: ArrayList<String>, allowStalker: Boolean) {
        try {
            val tampered = isTamperedDevice(context)
            // Passes true only when the caller allows it and the device is not a television or
            // leanback device. checkDeviceIntegrity always passes true.
            val suppressMemVpn = allowStalker && !tampered
            val detection = NetworkSnifferDetector.detectInterception(context, suppressMemVpn)
            when (detection.level) {
                InterceptionLevel.STRONG_INTERCEPTION -> {
                    // Recorded always, reported as a threat only when isTamperedDevice is false.
                    interceptionState.value = detection
                    if (!tampered) {
                        threats.add("NETWORK_INTERCEPTION:${detection.detectedAppName}")
                    } else {
                        Log.w("AppSecurity", "Interception tool present (${detection.detectedAppName}) — TV, not enforced")
                    }
                }
                InterceptionLevel.SUSPICIOUS -> Log.w("AppSecurity", "Network diagnostic tool present (${detection.detectedAppName}) — not a threat")
                InterceptionLevel.NONE -> Unit
            }
        } catch (_: Throwable) {}
        // Root is only checked off television and leanback devices, while hook and debugger checks
        // run on every device.
        try { if (!isTamperedDevice(context) && RootDetector.isRooted(context)) { threats.add("ROOT_DETECTED") } } catch (_: Throwable) {}
        try { if (AntiHookDetector.detectHooking(context)) { threats.add("HOOK_FRAMEWORK_DETECTED") } } catch (_: Throwable) {}
        try { if (DebuggerDetector.isDebuggerAttached(context)) { threats.add("DEBUGGER_ATTACHED") } } catch (_: Throwable) {}
    }

    fun publishThreats(threats: ArrayList<String>) {
        // Replaces any earlier summary with the current list. For example, [ROOT_DETECTED,
        // DEBUGGER_ATTACHED] becomes "ROOT_DETECTED | DEBUGGER_ATTACHED".
        threatSummaryState.value = threats.joinToString(" | ")
        compromisedState.value = true
        if (!reported) {
            reported = true
            // SecurityActions(0) runs on the main thread about five seconds after the first
            // publish.
            Handler(Looper.getMainLooper()).postDelayed(SecurityActions(0), 5000L)
        }
    }

    fun isTamperedDevice(context: Context): Boolean {
        // True when either ContextPermissions check reports a match; every other check in this
        // object branches on this result.
        return ContextPermissions.isTelevision(context) || ContextPermissions.isLeanbackDevice(context)
    }
}
