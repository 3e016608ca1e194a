/*
 * Builds a SniffingDetails report on possible traffic interception: which listed app is present,
 * its display label, whether a user-added CA certificate exists and whether the active network
 * uses VPN transport. Candidate apps come first from a native package list checked against the
 * package manager, then optionally from launcher activities whose labels contain a native keyword.
 * Which source supplies the package decides the InterceptionLevel. Label verdicts are cached per
 * package in a map shared across calls and guarded by locking on that map.
 */
package norrarix.ott.security

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.core.InterceptionLevel
import app.core.SniffingDetails
import java.security.KeyStore
import java.util.Collections

@Suppress("unused")
object NetworkSnifferDetector {

    init { System.loadLibrary("primetvsec") }
    private external fun nativeGetSnifferPackages(): Array<String>
    private external fun nativeGetSnifferLabels(): Array<String>

    @get:JvmName("snifferPackagesCached") private val snifferPackages: Array<String> by lazy { nativeGetSnifferPackages() }
    @get:JvmName("snifferLabelsCached") private val snifferLabels:   Array<String> by lazy { nativeGetSnifferLabels()   }

    fun getSnifferPackages(): Array<String> = nativeGetSnifferPackages()
    fun getSnifferLabels(): Array<String> = nativeGetSnifferLabels()

    /**
     * Per-package label verdicts, kept for the object's lifetime and never cleared; every read and
     * write happens inside a synchronized block on this map.
     */
    private val suspiciousLabelCache = HashMap<String, Boolean>()

    // Known interceptor packages.
    private val knownInterceptorPackages: Set<String> = setOf(
        "com.guoshi.httpcanary", "com.guoshi.httpcanary.premium", "com.guoshi.httpcanary.pro",
        "com.crackerqi.charles",
        "net.portswigger.burp", "com.portswigger.android",
        "tech.httptoolkit.android", "tech.httptoolkit.android.v1",
        "app.greyshirts.sslcapture",
        "su.sniff.intercepter", "com.zimperium.zanti",
        "org.csploit.android", "com.emanuelef.remote_capture", "com.emanuelef.remote_capture.pro",
        "jp.co.taosoftware.android.packetcapture", "com.packetcapture",
        "com.minhui.networkcapture", "com.minhui.networkcapture.pro",
        "com.egorovandreyrm.pcapremote", "com.evbadroid.wicap", "com.evbadroid.wicapdemo",
        "com.reqable.android",
        "lv.n3o.shark", "com.henry.ppacketsniffer"
    )

    fun detectInterception(context: Context, scanLaunchers: Boolean): SniffingDetails {
        val pm = context.packageManager

        // Keeps only the native-listed packages that getPackageInfo resolves, preserving list
        // order.
        val installed = snifferPackages.filter { pkg ->
            try { pm.getPackageInfo(pkg, 0); true } catch (_: Exception) { false }
        }
        // Selection order: an installed package also in knownInterceptorPackages, else, when
        // scanLaunchers is set, the first launcher app with a matching label, else the first
        // installed listed package, else null. For example, if only a listed package outside the
        // known set is installed and no launcher label matches, that package is chosen and later
        // rated SUSPICIOUS.
        val foundPkg = installed.firstOrNull { it in knownInterceptorPackages }
            ?: (if (scanLaunchers) runCatching {
                val ownPackage = context.packageName
                val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                synchronized(suspiciousLabelCache) {
                    pm.queryIntentActivities(launcherIntent, 0)
                        .firstOrNull { app ->
                            val pkg = app.activityInfo?.packageName ?: return@firstOrNull false
                            // The app's own launcher entry is never flagged.
                            if (pkg == ownPackage) return@firstOrNull false
                            suspiciousLabelCache.getOrPut(pkg) {
                                // Labels are lowercased and stripped of whitespace, hyphens and
                                // underscores, so "My-Net Tool" becomes "mynettool" before the
                                // substring test against snifferLabels.
                                val label = app.loadLabel(pm).toString().lowercase().filterNot { it.isWhitespace() || it == '-' || it == '_' }
                                snifferLabels.any { label.contains(it) }
                            }
                        }?.activityInfo?.packageName
                }
            }.getOrNull() else null)
            ?: installed.firstOrNull()

        // Falls back to the package name itself when the label lookup throws.
        val foundLabel: String? = foundPkg?.let {
            try {
                val ai = pm.getApplicationInfo(it, 0)
                pm.getApplicationLabel(ai).toString()
            } catch (_: Exception) { it }
        }

        // User-installed CA certificates in AndroidCAStore; not checked on Android TV.
        val isLeanback  = pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
        // Devices with the leanback feature report false without opening the store. Aliases
        // prefixed "user:" mark certificates added by the user, and any failure to open or load
        // the store yields false.
        val userCaFound = !isLeanback && try {
            KeyStore.getInstance("AndroidCAStore")?.apply {
                load(null, null)
            }?.let { ks ->
                Collections.list(ks.aliases()).any { it.startsWith("user:") }
            } ?: false
        } catch (e: Exception) {
            e.message
            false
        }

        // VPN transport on the active network.
        val vpnActive = try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val net = cm?.activeNetwork
            // No active network, no capabilities or a failed lookup all count as no VPN.
            val caps = if (net != null) cm.getNetworkCapabilities(net) else null
            caps?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ?: false
        } catch (_: Exception) { false }

        // A package picked by the launcher scan always has a true cached verdict and so rates
        // STRONG_INTERCEPTION, as does a known interceptor; other listed packages rate SUSPICIOUS.
        val level = when {
            foundPkg == null -> InterceptionLevel.NONE
            foundPkg in knownInterceptorPackages -> InterceptionLevel.STRONG_INTERCEPTION
            // Reads the cache under its lock; a true verdict stored by this or an earlier scan
            // raises the level.
            synchronized(suspiciousLabelCache) { suspiciousLabelCache[foundPkg] } == true -> InterceptionLevel.STRONG_INTERCEPTION
            else -> InterceptionLevel.SUSPICIOUS
        }
        if (foundPkg != null) {
            level.toString()
        }
        return SniffingDetails(
            level            = level,
            detectedAppPackage = foundPkg,
            detectedAppName  = foundLabel,
            hasUserCA        = userCaFound,
            vpnActive        = vpnActive
        )
    }
}
