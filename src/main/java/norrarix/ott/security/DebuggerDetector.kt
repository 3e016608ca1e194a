package norrarix.ott.security

import android.content.Context
import android.os.Debug
import java.io.File

@Suppress("unused")
object DebuggerDetector {

    /**
     * A Java debugger (JDWP) connected or awaited, or a native tracer on this process
     * (TracerPid in /proc/self/status other than 0).
     */
    fun isDebuggerAttached(context: Context): Boolean {
        if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) return true
        val tracerPid = try {
            File("/proc/self/status").useLines { lines ->
                lines.firstOrNull { it.startsWith("TracerPid:") }
                    ?.substringAfter("TracerPid:")?.trim()?.toIntOrNull() ?: 0
            }
        } catch (_: Exception) { 0 }
        return tracerPid != 0
    }
}
