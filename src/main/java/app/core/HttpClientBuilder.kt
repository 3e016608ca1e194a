/*
 * Holds mutable HTTP client settings, filled with defaults at construction and changed through
 * setter-style methods. Timeouts are stored as Ints from TlsUtil.toMillis, and the interceptor
 * lists are mutated in place. Changing the certificate pinner or the TLS socket factory and trust
 * manager resets the cache field to null. Equal values leave it untouched.
 */
package app.core

import java.net.Proxy
import java.net.ProxySelector
import java.util.concurrent.TimeUnit
import javax.net.SocketFactory
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

class HttpClientBuilder {
    /**
     * Starts at 0, as callTimeout does; the three other timeouts start at 10000.
     */
    var pingInterval: Int = 0

    /**
     * Cleared by certificatePinner and sslSocketFactory when their inputs change; nothing shown
     * here sets it to a non-null value.
     */
    var cache: BaseSlider? = null

    var proxy: Proxy? = null

    var proxySelector: ProxySelector? = null

    var sslSocketFactory: SSLSocketFactory? = null

    var trustManager: X509TrustManager? = null

    /**
     * Rebuilt from the trust manager on every sslSocketFactory call.
     */
    var cleaner: AnalyticsLogger? = null

    var callTimeout: Int = 0

    var dispatcher: Dispatcher

    var pool: BaseSlider

    val interceptors: MutableList<Interceptor>

    val networkInterceptors: MutableList<Interceptor>

    var dns: FactoryAdapter

    var followRedirects: Boolean

    var defaultListener: DefaultListener

    var retryOnConnectionFailure: Boolean

    var followSslRedirects: Boolean

    var hostResolver: HostResolver

    var cookieStore: CookieStore

    var listener: DefaultListener

    var socketFactory: SocketFactory

    var hostnameVerifier: HostnameVerifier

    var certificatePinner: CertificatePinner

    var connectTimeout: Int

    var readTimeout: Int

    var writeTimeout: Int

    var minCompressSize: Long

    var connectionSpecs: List<ConnectionSpec>

    var protocols: List<Protocol>

    init {
        dispatcher = Dispatcher()
        pool = BaseSlider(10)
        interceptors = ArrayList()
        networkInterceptors = ArrayList()
        dns = FactoryAdapter()
        followRedirects = true
        defaultListener = DefaultListener.DEFAULT
        retryOnConnectionFailure = true
        followSslRedirects = true
        hostResolver = HostResolver.DEFAULT
        cookieStore = CookieStore.DEFAULT
        // Starts as the same object as defaultListener; either field can be reassigned on its own
        // later.
        listener = defaultListener
        socketFactory = SocketFactory.getDefault()
        hostnameVerifier = DefaultHostnameVerifier.INSTANCE
        certificatePinner = CertificatePinner.DEFAULT
        connectTimeout = 10000
        readTimeout = 10000
        writeTimeout = 10000
        minCompressSize = 1024
        connectionSpecs = HttpClient.DEFAULT_CONNECTION_SPECS
        protocols = HttpClient.DEFAULT_PROTOCOLS
    }

    fun addInterceptor(interceptor: Interceptor) {
        // Interceptors stay in the order they were added, and duplicates are kept.
        interceptors.add(interceptor)
    }

    fun callTimeout(duration: Long, unit: TimeUnit) {
        callTimeout = TlsUtil.toMillis(duration, unit)
    }

    fun certificatePinner(certificatePinner: CertificatePinner) {
        // A different pinner invalidates the cached value.
        if (certificatePinner != this.certificatePinner) {
            cache = null
        }
        // The pinner is stored even when unchanged; only a different one clears cache.
        this.certificatePinner = certificatePinner
    }

    fun connectTimeout(duration: Long, unit: TimeUnit) {
        connectTimeout = TlsUtil.toMillis(duration, unit)
    }

    fun readTimeout(duration: Long, unit: TimeUnit) {
        readTimeout = TlsUtil.toMillis(duration, unit)
    }

    fun sslSocketFactory(sslSocketFactory: SSLSocketFactory, trustManager: X509TrustManager) {
        // Either value differing from the stored one is enough to clear cache.
        if (sslSocketFactory != this.sslSocketFactory || trustManager != this.trustManager) {
            cache = null
        }
        this.sslSocketFactory = sslSocketFactory
        // The cleaner is built from the new trust manager before that manager is stored, and it is
        // rebuilt even when nothing changed.
        this.cleaner = Log2.instance.buildCleaner(trustManager)
        this.trustManager = trustManager
    }

    fun writeTimeout(duration: Long, unit: TimeUnit) {
        writeTimeout = TlsUtil.toMillis(duration, unit)
    }
}
