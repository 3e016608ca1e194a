/*
 * Finds a playable stream address for a page and returns it, together with the page address, as a
 * StreamResult, or null when neither method finds one.
 */
package app.core

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import norrarix.ott.presentation.tv.player.TvPlayerViewModel

class ResolveStreamUrl(
        val vm: TvPlayerViewModel,
        val ctx: Context,
        val pageUrl: String,
        val referer: String,
    ) : suspend CoroutineScope.() -> StreamResult? {
        override suspend operator fun invoke(p1: CoroutineScope): StreamResult? {
            // Try the page source first, then fall back to sniffing in a WebView.
            vm.fetchHtml(pageUrl, referer)?.replace("\\/", "/")?.let { html ->
                val abs = vm.ABS_STREAM_REGEX.find(html)?.value
                    ?: vm.REL_STREAM_REGEX.find(html)?.groupValues?.get(1)?.let {
                        vm.resolveRelative(
                            pageUrl,
                            it
                        )
                    }
                if (abs != null) return StreamResult(abs, pageUrl)
            }
            return vm.sniffWithWebView(ctx, pageUrl, referer)?.let {
                StreamResult(
                    it,
                    pageUrl
                )
            }
        }

    }
