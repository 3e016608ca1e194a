/*
 * Runs a one-shot set of on-device integrity checks (signing certificate, root, hooking
 * frameworks, debugger, emulator, a native check and traffic interception) and collects one tag
 * for each failed check. scanForThreats is the single entry point. Each check catches its own
 * exceptions and counts as clean on failure, and the checks run in a fixed order on the calling
 * thread, including file reads, a spawned process and local socket connects. If any tag is
 * collected, the joined list is published through threatSummaryState, terminatingState becomes
 * true, and the process is killed five seconds later on the main looper.
 */
package norrarix.ott.security

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import java.io.File
import java.net.Socket
import kotlin.text.Charsets
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import x.EmulatorIndicators
import x.RootIndicators
import x.SignatureReader
import x.ThreatSignatures

object AppSecurity {

    /**
     * Both flows start clean and are written only when threats are found; nothing here resets
     * them, so once terminating is true it stays true until the process dies.
     */
    private val terminating = MutableStateFlow(false)
    private val threatSummary = MutableStateFlow("")

    val terminatingState = terminating.asStateFlow()
    val threatSummaryState = threatSummary.asStateFlow()

    /**
     * Evaluated once when the object is first used; a missing library only disables step 6, since
     * calling nativeCheck without it would throw UnsatisfiedLinkError.
     */
    private val nativeLibLoaded: Boolean = try {
        System.loadLibrary("primetvsec")
        true
    } catch (_: UnsatisfiedLinkError) {
        false
    }

    private external fun nativeCheck(): Int

    /**
     * Returns nothing; results reach callers only through the two state flows and the delayed
     * kill.
     */
    fun scanForThreats(context: Context) {
        val threats = mutableListOf<String>()
        val pm = context.packageManager

        // 1. Signature verification
        val sigOk = if (context.packageName != "norrarix.ott") {
            Log.w("SigVerify", "Package mismatch: ${context.packageName}")
            false
        } else {
            // Only the first certificate returned is hashed; an empty list or any exception yields
            // an empty string, which fails the comparison below, so this check fails closed.
            val sha256 = try {
                val certs = SignatureReader.readCertificates(context)
                if (certs.isNotEmpty()) {
                    val digest = java.security.MessageDigest.getInstance("SHA-256")
                    val hash = digest.digest(certs[0])
                    // Each byte becomes two uppercase hex digits joined by colons, e.g. bytes 0x0A
                    // and 0xFF give "0A:FF"; a 32-byte SHA-256 digest gives 32 pairs in the same
                    // layout as the expected string, and the comparison ignores case.
                    val hex = hash.joinToString(":") { "%02X".format(it) }
                    hex
                } else ""
            } catch (ex: Exception) {
                Log.e("SigVerify", "getCertSha256 failed: ${ex.message}")
                ""
            }
            val ok = sha256.equals(
                "6D:E1:82:62:83:79:86:5D:69:AB:5D:5F:64:8D:9A:7B:62:69:6C:17:6D:99:AB:67:6E:0C:B1:28:15:F7:5E:81",
                ignoreCase = true
            )
            if (!ok) Log.w("SigVerify", "Signature mismatch! actual=$sha256")
            ok
        }
        if (!sigOk) threats.add("SIGNATURE_INVALID")

        // 2. Root detection
        val isRooted = RootIndicators.rootBinaryPaths.any { File(it).exists() } ||
                       RootIndicators.rootPackages.any {
                           try {
                               // getPackageInfo throws for a package that is not installed, so
                               // reaching the next line means the package exists.
                               pm.getPackageInfo(it, 0)
                               true
                           } catch (_: Exception) { false }
                       } ||
                       run {
                           try {
                               // Runs only if the path and package checks found nothing, because
                               // || short-circuits; a non-blank first output line from which
                               // counts as su being on the PATH, and a failed exec counts as not
                               // rooted.
                               val proc = Runtime.getRuntime().exec(arrayOf("which", "su"))
                               val result = java.io.BufferedReader(java.io.InputStreamReader(proc.inputStream)).readLine()
                               proc.destroy()
                               result != null && result.isNotBlank()
                           } catch (_: Exception) { false }
                       } ||
                       RootIndicators.rootArtifactPaths.any { File(it).exists() }
        if (isRooted) threats.add("DEVICE_ROOTED")

        // 3. Hook detection (Xposed / Frida / LSPosed / Riru)
        val isHooked = ThreatSignatures.hookPackages.any {
            try {
                pm.getPackageInfo(it, 0)
                true
            } catch (_: Exception) { false }
        } || ThreatSignatures.hookClassNames.any {
            try {
                Class.forName(it)
                true
            } catch (_: ClassNotFoundException) { false }
        } || (try {
            // Every mapped-region line of this process is lowercased before matching, so the
            // markers only match if they are lowercase themselves.
            java.io.BufferedReader(java.io.FileReader("/proc/self/maps")).use { reader ->
                reader.lineSequence().any { line ->
                    val lower = line.lowercase()
                    ThreatSignatures.hookLibraryMarkers.any { lower.contains(it) }
                }
            }
        } catch (_: Exception) {
            false
        }) || (0 until 2).any { i ->
            try {
                // Tries only indices 0 and 1 of hookPorts, each with an 80 ms connect timeout on
                // loopback; a successful connect means something is listening, while a refusal, a
                // timeout or a list shorter than two entries (index error) counts as clean.
                Socket().use { s ->
                    s.soTimeout = 80
                    s.connect(
                        java.net.InetSocketAddress("127.0.0.1", ThreatSignatures.hookPorts[i]),
                        80
                    )
                }
                true
            } catch (_: Exception) {
                false
            }
        } || (try {
            // Inspects only the current thread's call stack, matching class names
            // case-insensitively against five fixed words.
            Thread.currentThread().stackTrace.any { element ->
                val name = element.className
                name.contains("xposed", ignoreCase = true) || name.contains("substrate", ignoreCase = true) ||
                name.contains("frida", ignoreCase = true) || name.contains("lsposed", ignoreCase = true) ||
                name.contains("riru", ignoreCase = true)
            }
        } catch (_: Exception) {
            false
        })
        if (isHooked) threats.add("HOOK_DETECTED")

        // 4. Debugger / tracer detection
        val isDebuggable = (context.applicationInfo.flags and
            android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
        val isAttached = android.os.Debug.isDebuggerConnected() || android.os.Debug.waitingForDebugger()
        // The /proc read happens only when neither the debuggable flag nor a connected or waiting
        // debugger has already decided; "TracerPid:\t1234" yields true, while "TracerPid:\t0", an
        // unparsable value or a missing line yields false.
        val hasTracer = if (isDebuggable || isAttached) true else try {
            java.io.BufferedReader(java.io.InputStreamReader(
                java.io.FileInputStream(File("/proc/self/status")), Charsets.UTF_8
            ), 8192).use { reader ->
                reader.lineSequence().firstOrNull { it.startsWith("TracerPid:") }
                    ?.let { it.substringAfter("TracerPid:").trim().toIntOrNull() ?: 0 }
                    ?.let { it != 0 } ?: false
            }
        } catch (_: Exception) {
            false
        }
        if (hasTracer) threats.add("DEBUG_DETECTED")

        // 5. Emulator detection
        val hardware = Build.HARDWARE.lowercase()
        val isEmuHardware = hardware.contains("goldfish") ||
                            hardware.contains("ranchu") ||
                            hardware.contains("vbox86") ||
                            hardware.contains("nox") ||
                            hardware.contains("ttvm_x86")
        val model = Build.MODEL.lowercase()
        val manufacturer = Build.MANUFACTURER.lowercase()
        val product = Build.PRODUCT.lowercase()
        val device = Build.DEVICE.lowercase()
        val isEmuModel = model.contains("google_sdk") ||
                         model.contains("emulator") ||
                         model.contains("android sdk built for x86") ||
                         model.contains("sdk_gphone") ||
                         manufacturer.contains("genymotion") ||
                         product.contains("sdk_gphone") ||
                         product.contains("google_sdk") ||
                         product.startsWith("sdk") ||
                         product.contains("vbox86p") ||
                         product.contains("emulator") ||
                         device.contains("emulator") ||
                         device.contains("virtual")
        val fp = Build.FINGERPRINT.lowercase()
        val isEmuFingerprint = fp.contains("sdk_gphone") || fp.contains("emulator")
        var heuristicScore = 0
        // Weak signals are only counted and two are needed, e.g. manufacturer "unknown" plus a
        // brand starting with "generic" scores 2 and flags the device, while either alone scores 1
        // and does not.
        if (manufacturer == "unknown") heuristicScore++
        if (device.contains("generic")) heuristicScore++
        if (Build.BRAND.lowercase().startsWith("generic")) heuristicScore++
        if (fp.contains("generic")) heuristicScore++
        if (fp.startsWith("unknown")) heuristicScore++
        if (fp.contains("test-keys") && fp.contains("sdk")) heuristicScore++
        val hasEmuFiles = EmulatorIndicators.emulatorFiles.any { File(it).exists() }
        // Any single strong signal flags the device regardless of the score.
        val isEmulator = isEmuHardware || hasEmuFiles || isEmuModel || isEmuFingerprint || heuristicScore >= 2
        if (isEmulator) threats.add("EMULATOR_DETECTED")

        // 6. Native threat check
        if (nativeLibLoaded) {
            val nativeResult = nativeCheck()
            if (nativeResult != 0) {
                // A nonzero code is rendered in uppercase hex, e.g. 26 becomes
                // "NATIVE_THREAT:0x1A"; a negative code keeps its minus sign, as in
                // "NATIVE_THREAT:0x-5".
                val hex = nativeResult.toString(16).uppercase()
                threats.add("NATIVE_THREAT:0x$hex")
            }
        }

        // 7. Network sniffer detection
        val hasSnifferApp = ThreatSignatures.snifferPackages.any { pkg ->
            try {
                pm.getPackageInfo(pkg, 0)
                true
            } catch (_: Exception) { false }
        }
        val hasUserCa = try {
            val ks = java.security.KeyStore.getInstance("AndroidCAStore")
            // Loading with null arguments reads the system CA store; aliases prefixed "user:" are
            // certificates the user added.
            ks.load(null, null)
            val aliases = java.util.Collections.list(ks.aliases())
            aliases.any { it.startsWith("user:") }
        } catch (ex: Exception) {
            Log.w("NetworkSniffer", "CA store check failed: ${ex.message}")
            false
        }
        val hasVpn = try {
            run {
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? android.net.ConnectivityManager
                    ?: return@run false
                val network = cm.activeNetwork ?: return@run false
                val caps = cm.getNetworkCapabilities(network) ?: return@run false
                caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_VPN)
            }
        } catch (_: Exception) {
            false
        }

        if (hasSnifferApp) Log.w("NetworkSniffer", "Known network sniffer app installed")
        if (hasUserCa) Log.w("NetworkSniffer", "User-installed CA certificate trusted on device")
        if (hasVpn) Log.w("NetworkSniffer", "VPN interface active${if (hasUserCa) " (combined with user CA — flagging)" else " (alone — not flagged, see class doc)"}")

        // Flag if a known sniffer app is installed or a user CA is trusted
        // (alone or together with an active VPN). VPN alone is not flagged.
        val isSniffer = hasSnifferApp || hasUserCa || (hasVpn && hasUserCa)
        // A VPN without a user CA adds no tag; it only changes the log message above.
        if (isSniffer) threats.add("NETWORK_SNIFFER_DETECTED")

        // Report
        if (threats.isNotEmpty()) {
            // Tags keep the order of the checks, e.g. "DEVICE_ROOTED | EMULATOR_DETECTED".
            val summary = threats.joinToString(" | ")
            Log.w("AppSecurity", "Threats detected: $summary")
            // The summary is set before terminating changes, so an observer reacting to
            // terminatingState already sees the summary.
            threatSummary.value = summary
            terminating.value = true
            Log.e("AppSecurity", "Terminating — $summary")
            // End the process after a short delay
            Handler(Looper.getMainLooper()).postDelayed({
                Process.killProcess(Process.myPid())
            }, 5000L)
        }
    }
}
