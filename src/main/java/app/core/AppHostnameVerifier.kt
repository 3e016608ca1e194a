package app.core

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

/** Installed as the process default; checks every host with the verifier that was in place before. */
class AppHostnameVerifier : HostnameVerifier {
    private val platform: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()

    override fun verify(hostname: String?, session: SSLSession?): Boolean =
        platform.verify(hostname, session)
}
