/*
 * Passes the referenced WebView, possibly null, to PlaybackConfig.destroyWebView.
 */
package app.core

import android.webkit.WebView
import kotlin.jvm.internal.Ref

suspend fun ReportResult(host: PlaybackConfig, webViewRef: Ref.ObjectRef<WebView?>) {
    host.destroyWebView(webViewRef.element)
}
