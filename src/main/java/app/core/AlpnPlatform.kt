/*
 * Configures TLS ALPN through the SSLParameters API. configureTlsExtensions offers every protocol
 * except HTTP/1.0 by its protocol string, and selectedProtocol reads back the negotiated protocol.
 */
package app.core

import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import okhttp3.internal.platform.Platform

class AlpnPlatform : Platform() {
    override fun configureTlsExtensions(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>
    ) {
        val sslParameters = sslSocket.sslParameters
        sslParameters.applicationProtocols = protocols
            .filter { it != Protocol.HTTP_1_0 }
            .map { it.toString() }
            .toTypedArray()
        sslSocket.sslParameters = sslParameters
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        return try {
            val protocol = sslSocket.applicationProtocol
            // An empty string means nothing was negotiated, so it becomes null.
            protocol?.takeIf { it!!.isNotEmpty() }
        } catch (_: UnsupportedOperationException) {
            null
        }
    }

    companion object {
        val alpnSupported: Boolean = run {
            // A value like "1.8" isn't an integer, so support is then detected by looking up
            // getApplicationProtocol reflectively.
            val version = System.getProperty("java.specification.version")?.toIntOrNull()
            when {
                version != null -> version >= 9
                else -> try {
                    SSLSocket::class.java.getMethod("getApplicationProtocol")
                    true
                } catch (_: NoSuchMethodException) {
                    false
                }
            }
        }
    }
}
