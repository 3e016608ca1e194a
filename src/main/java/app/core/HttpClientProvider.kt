/*
 * Builds one value per integer kind from the StreamPlayer config: a compatibility flag, a
 * bandwidth meter, a TLS socket factory, two differently tuned OkHttp clients, or a memory-based
 * device tier. Any kind other than 0 to 4 falls through to the tier. Both clients install a custom
 * socket factory, paired with config.trustManager, only when config.sslSocketFactoryLazy yields a
 * non-null one.
 */
package app.core

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager

class HttpClientProvider(
    private val config: StreamPlayer,
    private val kind: Int
) : () -> Any? {
    override operator fun invoke(): Any? = when (kind) {
        // SDK_INT above N_MR1 (API 25) always gives false; older devices get the inverse of
        // compatibilityOverride.
        0 -> if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) false else !config.compatibilityOverride.value
        1 -> DefaultBandwidthMeter.Builder(config.context).build()
        // Any failure creating or initialising the TLS context yields null instead of an
        // exception.
        2 -> runCatching {
            SSLContext.getInstance("TLS").apply {
                init(null, arrayOf<TrustManager>(config.trustManager), SecureRandom())
            }.socketFactory
        }.getOrNull()
        3 -> OkHttpClient.Builder().apply {
            connectionPool(ConnectionPool(4, 60, TimeUnit.SECONDS))
            connectTimeout(2500, TimeUnit.MILLISECONDS)
            readTimeout(2500, TimeUnit.MILLISECONDS)
            val ssf = config.sslSocketFactoryLazy.value
            if (ssf != null) {
                sslSocketFactory(ssf, config.trustManager)
            }
        }.build()
        4 -> OkHttpClient.Builder().apply {
            // The route cache is dropped only when the resolver actually changes.
            dns(config.dnsResolver)
            connectionPool(ConnectionPool(10, 60, TimeUnit.SECONDS))
            connectTimeout(6000, TimeUnit.MILLISECONDS)
            readTimeout(8000, TimeUnit.MILLISECONDS)
            retryOnConnectionFailure(true)
            followRedirects(true)
            followSslRedirects(true)
            cookieJar(CookieAndDnsStore(config))
            val ssf = config.sslSocketFactoryLazy.value
            if (ssf != null) {
                sslSocketFactory(ssf, config.trustManager)
            }
        }.build()
        else -> {
            val am = config.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val mi = ActivityManager.MemoryInfo()
            am.getMemoryInfo(mi)
            // totalMem is in bytes, so dividing by 1048576 gives MiB; e.g. 2048 MiB is MID, below
            // 1400 is LOW, 2800 or more is HIGH.
            val mb = mi.totalMem / 1048576
            if (mb < 1400) DeviceTier.LOW else if (mb < 2800) DeviceTier.MID else DeviceTier.HIGH
        }
    }
}
