package norrarix.ott

import android.content.Context
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isFocusable
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import norrarix.ott.testing.StandIns
import norrarix.ott.testing.playerViewOf
import norrarix.ott.testing.waitForText
import norrarix.ott.testing.waitPlaying
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Play a title: a movie found through the movie stand-in plays from its detail screen.
 * Its streams come from the QFilm ("Prime B (AR Sub)") stand-in page, the inline player is the
 * app's own ExoPlayer (InlinePlayerViewModel) and plays the generated HLS stream.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class PlayerTest {
    @get:Rule(order = 0) val standIns = StandIns(tvModeByTestName = true)
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /** The PlayerView the inline player puts on screen, and with it the app's ExoPlayer. */
    private fun player(): Player? = playerViewOf(rule.activity)?.player

    /** Waits while time runs on: the main looper (and the clock ExoPlayer schedules by) moves on. */
    private fun waitPlaying(condition: () -> Boolean) = rule.waitPlaying(condition = condition)

    /** Presses OK on the remote on the focusable element showing [label]. */
    @OptIn(ExperimentalTestApi::class)
    private fun pressOk(label: String) = rule.onNode(isFocusable() and hasAnyChild(hasText(label))).run {
        requestFocus()
        performKeyInput { pressKey(Key.DirectionCenter) }
    }

    /** The icon buttons of a detail screen: neither text nor description. */
    private val iconButton = hasClickAction() and
        SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription) and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)

    /** Searches [query] and opens [title]'s detail screen. */
    private fun openFromSearch(query: String, title: String) {
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Search").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Search").performClick()
        rule.onNode(hasSetTextAction()).performTextInput(query)
        rule.waitForText(title)
        rule.onAllNodesWithText(title).onFirst().performClick()
    }

    /** On a show's detail screen: episode 2 of the first season; its links come up in the server sheet, the server plays its best quality. */
    private fun playEpisode2() {
        rule.waitForText("S1 · E1")
        rule.onAllNodesWithText("2").onFirst().performClick()
        waitPlaying { rule.onAllNodes(hasText("2 qualities available")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("2 qualities available").performClick()
        waitPlaying { player()?.playbackState == Player.STATE_READY }
        val uri = player()!!.currentMediaItem!!.localConfiguration!!.uri.toString()
        assertTrue(uri, uri.contains("/hls/harbor_s1e2/720/"))
    }

    @Test fun moviePlaysToReadyFromItsDetailScreen() {
        openFromSearch("orbit", "Deep Orbit")
        // The detail screen fetches the streams at once; the best quality of the server is chosen.
        waitPlaying { rule.onAllNodes(hasText("Prime B (AR Sub) 720p")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Prime B (AR Sub) 720p").assertIsSelected()
        rule.onNodeWithText("Watch now").performClick()
        waitPlaying { player()?.playbackState == Player.STATE_READY }
        assertEquals(Player.STATE_READY, player()?.playbackState)
        // The 720p link of Deep Orbit's own page plays (not the "Making Of" the search also finds).
        val uri = player()!!.currentMediaItem!!.localConfiguration!!.uri.toString()
        assertTrue(uri, uri.contains("/hls/deep_orbit/"))
        rule.onNodeWithText("Prime B (AR Sub) 720p").assertIsSelected()
    }

    @Test fun episodePlaysFromTheShowDetailScreen() {
        openFromSearch("harbor", "Harbor Lights")
        playEpisode2()
        rule.onNodeWithContentDescription("Choose quality").performClick()
        rule.onNodeWithText("Prime B (AR Sub) 720p · Prime B (AR Sub)").assertExists()
        // Back home, the watch record continues the show at this episode.
        repeat(4) { rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle() }
        rule.waitForText("Harbor Lights · S1 · E2")
    }

    @Test fun aMovieNoSiteHasShowsItsErrorAndStopsLoading() {
        openFromSearch("hollow", "Midnight at Hollow Creek")
        val noLinks = ApplicationProvider.getApplicationContext<Context>().getString(R.string.engine_no_extra_links)
        rule.waitUntil(20_000) { rule.onAllNodes(hasText(noLinks)).fetchSemanticsNodes().isNotEmpty() }
        // The scrape has ended: no spinner is left turning.
        rule.waitUntil { rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty() }
    }

    @Test fun theShowsPlayButtonWorksAgainAfterItsServerSheetIsClosed() {
        openFromSearch("harbor", "Harbor Lights")
        rule.waitForText("S1 · E1")
        rule.onAllNodesWithText("2").onFirst().performClick()
        // Under the title: previous, play, next, episodes, favorite and download; play opens the server sheet again.
        repeat(2) {
            rule.waitUntil(20_000) { rule.onAllNodes(isDialog()).fetchSemanticsNodes().isNotEmpty() }
            Espresso.pressBack()
            rule.waitUntil(20_000) { rule.onAllNodes(iconButton).fetchSemanticsNodes().getOrNull(1)?.let { isEnabled().matches(it) } == true }
            rule.onAllNodes(iconButton)[1].performClick()
        }
    }

    @Test fun theEpisodePickerPicksTheFirstEpisodeWhileTheSecondIsCurrent() {
        openFromSearch("harbor", "Harbor Lights")
        rule.waitForText("S1 · E1")
        rule.onAllNodesWithText("2").onFirst().performClick()
        rule.waitUntil(20_000) { rule.onAllNodes(isDialog()).fetchSemanticsNodes().isNotEmpty() }
        Espresso.pressBack()
        rule.waitForText("S1 · E2")
        // The episodes button opens the picker; its first card is not the current episode, so a tap picks it.
        rule.onAllNodes(iconButton)[3].performClick()
        rule.waitForText("Saison 1")
        rule.onAllNodesWithText("1").onLast().performClick()
        rule.waitForText("S1 · E1")
    }

    @Test fun tvModeEpisodePlaysInTheTvPlayerWithItsSubtitle() {
        rule.waitForText("Harbor Lights")
        rule.onAllNodesWithText("Harbor Lights").onFirst().performClick()
        playEpisode2()
        // The remote opens the subtitle menu (its button shows "None") and picks the Arabic subtitle of the OpenSubtitles stand-in.
        rule.waitForText("None")
        pressOk("None")
        rule.waitForText("Arabic")
        pressOk("Arabic")
        waitPlaying { rule.onAllNodes(isFocusable() and hasAnyChild(hasText("Arabic"))).fetchSemanticsNodes().isNotEmpty() && rule.onAllNodes(hasText("None")).fetchSemanticsNodes().isEmpty() }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test fun tvModeOkPausesWhileTheBarIsHidden() {
        rule.waitForText("Harbor Lights")
        rule.onAllNodesWithText("Harbor Lights").onFirst().performClick()
        playEpisode2()
        // Back hides the bar while playing.
        rule.waitForText("❚❚")
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitUntil { rule.onAllNodesWithText("❚❚").fetchSemanticsNodes().isEmpty() }
        // OK pauses and brings the bar back, its play button focused; releasing OK must not press that button.
        rule.onNode(isFocused()).performKeyInput { keyDown(Key.DirectionCenter) }
        rule.waitForText("▶")
        rule.onNode(isFocused()).performKeyInput { keyUp(Key.DirectionCenter) }
        rule.waitForIdle()
        assertFalse(player()!!.playWhenReady)
    }
}
