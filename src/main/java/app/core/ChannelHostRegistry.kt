package app.core

import android.net.Uri
import androidx.media3.datasource.DataSpec
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/** Per-host facts the players need while streaming: session tokens and the relay host. */
object ChannelHostRegistry {
    /** Stream session tokens seen in channel pages, by lowercased host. */
    val tokens = ConcurrentHashMap<String, String>()

    val hostTokens: Map<String, String> get() = tokens

    /** Adds the host's session token to a request whose URL has none (or a blank one). */
    fun resolve(dataSpec: DataSpec): DataSpec {
        val uri = dataSpec.uri
        val token = uri.host?.lowercase(Locale.ROOT)?.let { tokens[it] } ?: return dataSpec
        val current = uri.getQueryParameter("token")
        if (current != null && current.isNotBlank()) return dataSpec
        val builder = uri.buildUpon()
        if (current != null) {
            builder.clearQuery()
            for (name in uri.queryParameterNames) {
                if (name == "token") continue
                for (value in uri.getQueryParameters(name)) builder.appendQueryParameter(name, value)
            }
        }
        return dataSpec.withUri(builder.appendQueryParameter("token", token).build())
    }

    /** Extra request headers a CDN host needs (e.g. its own Referer), by lowercased host. */
    val cdnHeaders = ConcurrentHashMap<String, Map<String, String>>()

    fun headersFor(host: String): Map<String, String>? = cdnHeaders[host.lowercase(Locale.ROOT)]

    /** True for the configured Aflaam host, whose /channel relay takes the real path in X-Aflaam-Target. */
    fun shouldRewrite(uri: Uri): Boolean {
        val host = uri.host ?: return false
        val relayHost = Uri.parse(AppConfig.preferences.getString("aflaam_base_url").trim()).host ?: return false
        return host.equals(relayHost, ignoreCase = true)
    }
}
