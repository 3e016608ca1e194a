package norrarix.ott

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.media3.common.Player
import norrarix.ott.testing.StandIns
import norrarix.ott.testing.playerViewOf
import norrarix.ott.testing.waitForText
import norrarix.ott.testing.waitPlaying
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Issue 6, play a title: a movie found through the movie stand-in plays from its detail screen.
 * Its streams come from the QFilm ("Prime B (AR Sub)") stand-in page, the inline player is the
 * app's own ExoPlayer (InlinePlayerViewModel) and plays the generated HLS stream.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class PlayerTest {
    @get:Rule(order = 0) val standIns = StandIns()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /** The PlayerView the inline player puts on screen, and with it the app's ExoPlayer. */
    private fun player(): Player? = playerViewOf(rule.activity)?.player

    /** Waits while time runs on: the main looper (and the clock ExoPlayer schedules by) moves on. */
    private fun waitPlaying(condition: () -> Boolean) = rule.waitPlaying(condition = condition)

    /** Searches [query], opens [title]'s detail screen and waits for its streams, then presses Watch now. */
    private fun searchAndWatch(query: String, title: String, quality: String) {
        rule.waitForText("Top Rated Movies")
        rule.onNodeWithContentDescription("Search").performClick()
        rule.onNode(hasSetTextAction()).performTextInput(query)
        rule.waitForText(title)
        rule.onAllNodesWithText(title).onFirst().performClick()
        // The detail screen fetches the streams at once; the best quality of the server is chosen.
        waitPlaying { rule.onAllNodes(hasText(quality)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText(quality).assertIsSelected()
        rule.onNodeWithText("Watch now").performClick()
    }

    @Test fun moviePlaysToReadyFromItsDetailScreen() {
        searchAndWatch("orbit", "Deep Orbit", "Prime B (AR Sub) 720p")
        waitPlaying { player()?.playbackState == Player.STATE_READY }
        assertEquals(Player.STATE_READY, player()?.playbackState)
        // The 720p link of Deep Orbit's own page plays (not the "Making Of" the search also finds).
        val uri = player()!!.currentMediaItem!!.localConfiguration!!.uri.toString()
        assertTrue(uri, uri.contains("/hls/deep_orbit/"))
        rule.onNodeWithText("Prime B (AR Sub) 720p").assertIsSelected()
        // The caption track of the embed page comes with the link; its first cue shows over the video.
        waitPlaying { rule.onAllNodes(hasText("Where does this road lead?")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun episodePlaysFromTheShowDetailScreen() {
        rule.waitForText("Top Rated Movies")
        rule.onNodeWithContentDescription("Search").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("harbor")
        rule.waitForText("Harbor Lights")
        rule.onAllNodesWithText("Harbor Lights").onFirst().performClick()
        // Episode 2 of the first season: its links come up in the server sheet, the server plays its best quality.
        rule.waitForText("S1 · E1")
        rule.onAllNodesWithText("2").onFirst().performClick()
        waitPlaying { rule.onAllNodes(hasText("2 qualities available")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("2 qualities available").performClick()
        waitPlaying { player()?.playbackState == Player.STATE_READY }
        val uri = player()!!.currentMediaItem!!.localConfiguration!!.uri.toString()
        assertTrue(uri, uri.contains("/hls/harbor_s1e2/720/"))
        rule.onNodeWithContentDescription("Choose quality").performClick()
        rule.onNodeWithText("Prime B (AR Sub) 720p · Prime B (AR Sub)").assertExists()
    }
}
