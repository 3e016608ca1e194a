/*
 * Android TLS support. It keeps an ordered list of socket adapters, and each socket operation goes
 * to the first adapter that matches the socket. Certificate-chain cleaning uses the platform
 * trust-manager extensions when they can be built. Cleartext policy comes from the system network
 * security policy.
 */
package app.core

import android.net.http.X509TrustManagerExtensions
import android.os.Build
import android.security.NetworkSecurityPolicy
import java.io.IOException
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager

// منصة TLS لأندرويد: تختار أول مُكيّف مدعوم يطابق المقبس
class AndroidSocketPlatform : SocketPlatform(0) {
    /**
     * The list is filtered once, at construction, to adapters that report themselves supported,
     * and it keeps the order shown. Since lookups take the first match, the SDK 29+ adapter wins
     * whenever it is present.
     */
    @JvmField
    val socketAdapters: ArrayList<TlsSocketAdapter> = listOfNotNull<TlsSocketAdapter>(
        if (PlatformCheck.isAndroid() && Build.VERSION.SDK_INT >= 29) AndroidTlsAdapter(1) else null,
        DeferredTlsAdapter(ProviderTlsSupport.factory),
        DeferredTlsAdapter(AndroidTlsAdapter.deferredFactory),
        DeferredTlsAdapter(FallbackTlsSupport.factory)
    ).filterTo(ArrayList()) { it.isSupported() }

    override fun buildChainCleaner(trustManager: X509TrustManager): AnalyticsLogger {
        val extensions = try {
            X509TrustManagerExtensions(trustManager)
        } catch (e: IllegalArgumentException) {
            null
        }
        val cleaner = if (extensions != null) AndroidChainCleaner(trustManager, extensions) else null
        return cleaner ?: super.buildChainCleaner(trustManager)
    }

    @Throws(IOException::class, NoSuchMethodException::class)
    override fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<*>) {
        // If no adapter matches the socket, configuration silently does nothing.
        val adapter = socketAdapters.firstOrNull { it.matchesSocket(sslSocket) }
        adapter?.configureTlsExtensions(sslSocket, hostname, protocols)
    }

    @Throws(NoSuchMethodException::class)
    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // If no adapter matches, this returns null, meaning no protocol was negotiated.
        val adapter = socketAdapters.firstOrNull { it.matchesSocket(sslSocket) }
        return adapter?.getSelectedProtocol(sslSocket)
    }

    override fun isCleartextTrafficPermitted(hostname: String): Boolean {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname)
    }

    companion object {
        /**
         * True only on Android at API level 29 or higher, the same test that gates the first
         * adapter above.
         */
        @JvmField
        val isSupported: Boolean = PlatformCheck.isAndroid() && Build.VERSION.SDK_INT >= 29
    }
}
