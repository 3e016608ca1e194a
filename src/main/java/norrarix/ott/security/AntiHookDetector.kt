/*
 * Reports whether the running process shows signs of a hooking framework. It uses package and
 * class name lists fetched once from the primetvsec native library, plus the keyword and port
 * lists held here. detectHooking runs five checks in order and returns true at the first hit:
 * installed packages, loadable classes, mapped libraries in /proc/self/maps, a local TCP connect,
 * and class names on the current thread's stack. The native library is loaded in the object's
 * initializer, before any external function can be called.
 */
package norrarix.ott.security

import android.content.Context
import app.core.ContextPermissions
import java.io.BufferedReader
import java.io.FileReader
import java.net.InetSocketAddress
import java.net.Socket

@Suppress("unused")
object AntiHookDetector {

    init { System.loadLibrary("primetvsec") }
    private external fun nativeGetHookPackages(): Array<String>
    private external fun nativeGetHookClasses(): Array<String>

    /**
     * The lazy delegates call native code once, on first use by detectHooking, while the public
     * getters below call it afresh every time.
     */
    @get:JvmName("hookPackagesCached") private val hookPackages: Array<String> by lazy { nativeGetHookPackages() }
    @get:JvmName("hookClassesCached") private val hookClasses:  Array<String> by lazy { nativeGetHookClasses()  }

    // ── Frida default ports ───────────────────────────────────────────────
    private val fridaPorts = intArrayOf(27042, 27043)

    // ── /proc/self/maps keywords ──────────────────────────────────────────
    private val mapsKeywords = arrayOf(
        "frida", "gadget", "xposed_art", "xposed", "substrate",
        "substrate-dvm", "lsplant", "liblspd", "zygisk", "riru", "whale"
    )

    fun getHookPackages(): Array<String> = nativeGetHookPackages()
    fun getHookClasses(): Array<String> = nativeGetHookClasses()

    fun detectHooking(context: Context): Boolean {
        // Contexts that ContextPermissions reports as exempt skip every check and are reported as
        // not hooked.
        if (ContextPermissions.isExempt(context)) return false
        val pm = context.packageManager

        // 1. Hook framework packages installed
        for (pkg in hookPackages) {
            // getPackageInfo throws for a package that is not installed, so reaching return means
            // it resolved; any exception counts as absent.
            try { pm.getPackageInfo(pkg, 0); return true }
            catch (_: Exception) { /* not installed */ }
        }

        // 2. Hook framework classes loadable
        for (cls in hookClasses) {
            try { Class.forName(cls); return true }
            catch (_: ClassNotFoundException) { /* not loaded */ }
        }

        // 3. /proc/self/maps — hook libraries mapped into the process
        val mapsMatch = try {
            // Each line is lowercased before keyword matching, so upper-case path names still
            // match; a read failure yields false instead of aborting the remaining checks.
            BufferedReader(FileReader("/proc/self/maps")).use { br ->
                br.lineSequence().any { line ->
                    val lc = line.lowercase()
                    mapsKeywords.any { lc.contains(it) }
                }
            }
        } catch (_: Exception) { false }
        if (mapsMatch) return true

        // 4. Frida server port listening on the device
        var fridaPresent = false
        for (port in fridaPorts) {
            try {
                Socket().use { s ->
                    s.soTimeout = 80
                    // The connect timeout is 80 ms per port, so with both ports closed this step
                    // waits at most about 160 ms; a completed connect on either port sets the flag
                    // and stops the loop.
                    s.connect(InetSocketAddress("127.0.0.1", port), 80)
                }
                fridaPresent = true
                break
            } catch (_: Exception) { /* port closed / refused */ }
        }
        if (fridaPresent) return true

        // 5. Call stack frames from known hook frameworks
        val stackMatch = try {
            Thread.currentThread().stackTrace.any { frame ->
                val cn = frame.className
                // Matching here is case-sensitive on fully qualified class names, unlike the
                // lowercased maps check.
                cn.contains("xposed") || cn.contains("substrate") ||
                cn.contains("frida")  || cn.contains("lsposed")   ||
                cn.contains("riru")
            }
        } catch (_: Exception) { false }
        return stackMatch
    }
}
