/*
 * Adapts TLS sockets for ALPN in one of two modes. Mode 0 uses Conscrypt's static calls, and any
 * other value uses the platform SSLSockets and SSLParameters APIs. isSupported and matchesSocket
 * tell whether the adapter applies to the runtime and to a given socket. configureProtocols sets
 * the offered protocol names and session tickets before the handshake, and getSelectedProtocol
 * reads back the negotiated name.
 */
package app.core

import android.net.ssl.SSLSockets
import android.os.Build
import java.io.IOException
import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import org.conscrypt.Conscrypt

private class PlatformSocketAdapter(private val mode: Int) : SocketAdapter {
    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return when (mode) {
            0 -> Conscrypt.isConscrypt(sslSocket)
            else -> SSLSockets.isSupportedSocket(sslSocket)
        }
    }

    override fun isSupported(): Boolean =
        when (mode) {
            0 -> ConscryptFlags.isSupported
            else -> PlatformUtil.isAvailable && Build.VERSION.SDK_INT >= 29
        }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        return when (mode) {
            0 -> {
                // Sockets that are not Conscrypt sockets yield null rather than being passed into
                // Conscrypt.
                if (!Conscrypt.isConscrypt(sslSocket)) {
                    null
                } else {
                    Conscrypt.getApplicationProtocol(sslSocket)
                }
            }
            else -> sslSocket.applicationProtocol.takeUnless { it == null || it == "" }
        }
    }

    override fun configureProtocols(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>,
    ) {
        when (mode) {
            0 -> {
                // In mode 0, sockets that are not Conscrypt sockets are left unconfigured.
                if (Conscrypt.isConscrypt(sslSocket)) {
                    Conscrypt.setUseSessionTickets(sslSocket, true)
                    val protocolNames = PlatformUtil.protocolNames(protocols).toTypedArray()
                    Conscrypt.setApplicationProtocols(sslSocket, protocolNames)
                }
            }
            else -> {
                try {
                    SocketSetup.configureSocket(sslSocket)
                    val sslParameters = sslSocket.sslParameters
                    // SSLParameters is a copy, so the modified object must be set back on the
                    // socket for the protocol list to take effect.
                    sslParameters.applicationProtocols = PlatformUtil.protocolNames(protocols).toTypedArray()
                    sslSocket.sslParameters = sslParameters
                } catch (iae: IllegalArgumentException) {
                    // An IllegalArgumentException raised while setting up the parameters is
                    // rethrown as an IOException, so it reaches callers through their I/O error
                    // handling.
                    throw IOException("Android internal error", iae)
                }
            }
        }
    }

    private companion object {
        val factory = Logger2(23, 0.toByte())
    }
}
