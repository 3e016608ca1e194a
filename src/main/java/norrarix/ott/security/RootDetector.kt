/*
 * Decides whether the device appears rooted by running four checks in order and returning true at
 * the first hit. The checks are listed paths that exist, listed packages that resolve, a `which
 * su` command that prints output, and listed binary paths that exist. The path, package and binary
 * lists come from the primetvsec native library and are fetched once through lazy properties.
 */
package norrarix.ott.security

import android.content.Context
import app.core.ContextPermissions
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

@Suppress("unused")
object RootDetector {

    init { System.loadLibrary("primetvsec") }
    private external fun nativeGetRootPackages(): Array<String>
    private external fun nativeGetMagiskPaths(): Array<String>
    private external fun nativeGetRootBinaries(): Array<String>

    @get:JvmName("rootPackagesCached") private val rootPackages: Array<String> by lazy { nativeGetRootPackages() }
    @get:JvmName("magiskPathsCached") private val magiskPaths:  Array<String> by lazy { nativeGetMagiskPaths()  }
    @get:JvmName("rootBinariesCached") private val rootBinaries: Array<String> by lazy { nativeGetRootBinaries() }

    fun getRootPackages(): Array<String> = nativeGetRootPackages()
    fun getMagiskPaths(): Array<String> = nativeGetMagiskPaths()
    fun getRootBinaries(): Array<String> = nativeGetRootBinaries()

    fun isRooted(context: Context): Boolean {
        // Contexts that ContextPermissions reports as exempt or allowlisted skip all checks and
        // return false.
        if (ContextPermissions.isExempt(context)) return false

        if (ContextPermissions.isAllowlisted(context)) return false

        // 1. Magisk / KernelSU on-disk artifacts
        for (path in magiskPaths) {
            if (File(path).exists()) return true
        }

        // 2. Root management packages
        val pm = context.packageManager
        for (pkg in rootPackages) {
            try {
                pm.getPackageInfo(pkg, 0)
                return true
            } catch (_: Exception) { /* not installed */ }
        }

        // 3. su on PATH
        val suOnPath = try {
            // Only the first line of output is read; blank or absent output, or a failure to start
            // the process, counts as not found.
            val p = Runtime.getRuntime().exec(arrayOf("which", "su"))
            val found = BufferedReader(InputStreamReader(p.inputStream)).readLine()
            p.destroy()
            !found.isNullOrBlank()
        } catch (_: Exception) { false }
        if (suOnPath) return true

        // 4. Classic root binary paths
        for (path in rootBinaries) {
            if (File(path).exists()) return true
        }

        return false
    }
}
