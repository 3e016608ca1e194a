/*
 * Builds a movie or TV-episode page URL from the base URL and the query, then has a
 * WebViewSourceResolver turn that page into a list of sources. Both loaders share the same context
 * and base URL. The provider reports a fixed display name. destroyWebView detaches a WebView from
 * its parent and tears it down.
 */
package app.core

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

class PlaybackConfig(
    context: Context,
    client: OkHttpClient,
    baseUrl: String,
) : SourceProvider {

    private val baseUrl = baseUrl
    internal val context = context
    internal val client = client

    /** Sent as the Origin of the streams this provider finds. */
    internal val origin: String get() = baseUrl.trimEnd('/')

    override suspend fun fetchMovieLinks(query: EpisodeQuery): SourceResult {
        val url = baseUrl + "/movie/" + query.id
        // The resolver runs on the main dispatcher because Android requires WebView work to happen
        // on the main thread.
        return withContext(Dispatchers.Main) {
            WebViewSourceResolver(url, this@PlaybackConfig).invoke(this)
        }
    }

    override suspend fun fetchEpisodeLinks(query: EpisodeQuery): SourceResult {
        // For example, id 42, season 1 and episode 3 give baseUrl + "/tv/42/1/3".
        val url = baseUrl + "/tv/" + query.id + "/" + query.season + "/" + query.episode
        return withContext(Dispatchers.Main) {
            WebViewSourceResolver(url, this@PlaybackConfig).invoke(this)
        }
    }

    override val name: String get() = "Prime 4K"

    internal fun destroyWebView(wv: WebView?) {
        if (wv == null) return
        try {
            (wv.parent as? ViewGroup)?.removeView(wv)
            wv.loadUrl("about:blank")
            wv.stopLoading()
            wv.clearHistory()
            wv.removeAllViews()
            // destroy runs last, after the earlier calls that still use the WebView, since the
            // WebView cannot be used after it.
            wv.destroy()
        } catch (e: Exception) { }
    }
}
