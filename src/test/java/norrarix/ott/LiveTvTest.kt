package norrarix.ott

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import norrarix.ott.testing.StandIns
import norrarix.ott.testing.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Issue 7: the live TV tab against the Supabase, PocketBase and live events stand-ins. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class LiveTvTest {
    @get:Rule(order = 0) val standIns = StandIns().set("live_events_enabled", "true")
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val app get() = ApplicationProvider.getApplicationContext<Context>()

    /** Opens the Live TV tab from the bottom bar, then the package [name]. */
    private fun openPackage(name: String) {
        rule.waitUntil(20_000) {
            rule.onAllNodesWithContentDescription(app.getString(R.string.nav_live_tv)).fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithContentDescription(app.getString(R.string.nav_live_tv)).performClick()
        rule.waitForText(name)
        rule.onNodeWithText(name).performClick()
    }

    @Test fun aLiveMatchIsListedAndResolvedToItsServers() {
        openPackage("Live events")
        rule.waitForText("Harbor Reds vs Meadow Blues", timeoutMs = 20_000)
        rule.onNodeWithText("Harbor Reds vs Meadow Blues").performClick()
        // Through the ad gate ("no ad"), the match page's player pages resolve to its two servers.
        rule.waitForText("Server 2", timeoutMs = 20_000)
        rule.onNodeWithText("Server 1").assertIsDisplayed()
    }
}
