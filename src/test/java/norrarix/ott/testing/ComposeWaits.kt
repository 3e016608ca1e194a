package norrarix.ott.testing

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.media3.ui.PlayerView
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Waits (in the test's virtual time) until a node with [text] is in the tree. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) {
    waitUntil(timeoutMs) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }
}

/** Waits while time runs on: the main looper (and the clock ExoPlayer schedules by) moves on. */
fun ComposeTestRule.waitPlaying(timeoutMs: Long = 20_000, condition: () -> Boolean) = waitUntil(timeoutMs) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    condition()
}

/** The first PlayerView the screen puts on [activity]; its player is the app's own ExoPlayer. */
fun playerViewOf(activity: Activity): PlayerView? {
    fun find(v: View): PlayerView? = v as? PlayerView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    return find(activity.window.decorView)
}
