package app.core

import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Pauses [webView] (its timers and media) while the screen is paused and resumes it after. */
class WebViewLifecycleObserver(
    private val webView: WebView?,
    private val kind: Int,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        val view = webView ?: return
        when (event) {
            Lifecycle.Event.ON_PAUSE -> view.onPause()
            Lifecycle.Event.ON_RESUME -> view.onResume()
            else -> Unit
        }
    }
}
