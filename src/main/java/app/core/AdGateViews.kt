package app.core

import android.annotation.SuppressLint
import android.graphics.Color as AndroidColor
import android.webkit.WebView
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

/** Views of the ad gate: an HTML ad slot and the countdown panel. */
object AdGateViews {

    /**
     * A WebView showing [html] against [baseUrl]. With no HTML (the ad service is not part of this
     * build) the slot stays empty.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Composable
    fun HtmlBanner(html: String = "", baseUrl: String? = null, modifier: Modifier = Modifier) {
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    setBackgroundColor(AndroidColor.TRANSPARENT)
                    settings.javaScriptEnabled = true
                    isVerticalScrollBarEnabled = false
                    isHorizontalScrollBarEnabled = false
                }
            },
            update = { view ->
                if (html.isNotBlank()) view.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null)
            },
            modifier = modifier,
        )
    }

    /** The seconds left before the gate can be closed, large and centred. */
    @Composable
    fun CountdownPanel(seconds: Int, modifier: Modifier = Modifier) {
        Box(modifier, contentAlignment = Alignment.Center) {
            Text(
                text = seconds.coerceAtLeast(0).toString(),
                color = Color.White,
                fontSize = 64.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
