/*
 * Walks the playlist screens of MainActivity, reached from the Profile tab, and the live TV lists
 * they feed, with the StandIns IPTV server set up before the activity. openForm picks a login
 * option, type and add fill labelled fields and submit, and the tests then wait for the loaded,
 * failed or idle state by its string resource. Playback checks require a READY player on a stream
 * whose URL has an exact ending, so a fallback to another server does not pass. Every label is
 * looked up through s, so the tests follow the string resources rather than fixed English text.
 */
package norrarix.ott

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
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

/** The user's own playlists (Xtream mode), against the IPTV stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class PlaylistsTest {
    @get:Rule(order = 0) val standIns = StandIns(tvModeByTestName = true)
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The context is read once when the test instance is built, and s resolves every label through
     * it.
     */
    private val app = ApplicationProvider.getApplicationContext<android.content.Context>()
    private fun s(id: Int) = app.getString(id)

    /** Profile tab, then the Xtream mode row, then the form of [option]. */
    private fun openForm(option: Int) {
        val profile = s(R.string.profile_title)
        // This waits up to 20 s for the Profile tab to be composed before clicking it.
        rule.waitUntil(20_000) {
            rule.onAllNodes(androidx.compose.ui.test.hasContentDescription(profile)).fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithContentDescription(profile).performClick()
        rule.waitForText(s(R.string.xt_mode_title))
        rule.onNodeWithText(s(R.string.xt_mode_title)).performClick()
        rule.waitForText(s(option))
        rule.onNodeWithText(s(option)).performClick()
        rule.waitForText(s(R.string.xt_action_add))
    }

    private fun type(label: Int, text: String) {
        // A field is matched by its label on a node that accepts text input, and is scrolled into
        // view first since the form can run below the fold.
        rule.onNode(hasSetTextAction() and hasText(s(label))).performScrollTo().performTextInput(text)
    }

    /**
     * The Add button is scrolled to before the click, as it can sit below the fields.
     */
    private fun add() = rule.onNodeWithText(s(R.string.xt_action_add)).performScrollTo().performClick()

    private fun fillXtream(name: String, user: String, password: String) {
        type(R.string.xt_field_name, name)
        type(R.string.xt_field_xtream_url, standIns.iptvUrl)
        type(R.string.xt_field_username, user)
        // An empty password is never typed, so the field stays blank, and emptyFieldStartsNoLoad
        // relies on that.
        if (password.isNotEmpty()) type(R.string.xt_field_password, password)
    }

    /** Waits until the player is READY on the stream whose URL ends in [urlEnd] (not a fallback to another server). */
    private fun waitReadyOn(urlEnd: String) = rule.waitPlaying {
        val player = playerViewOf(rule.activity)?.player
        // toString on a null uri yields "null", so a missing item fails the endsWith check instead
        // of throwing.
        player?.playbackState == Player.STATE_READY && player.currentMediaItem?.localConfiguration?.uri.toString().endsWith(urlEnd)
    }

    /**
     * This is true while at least one merged node shows the text.
     */
    private fun hasNode(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test fun xtreamLoginLoadsBecomesLiveSourceAndIsDeleted() {
        openForm(R.string.xt_option_code)
        fillXtream("Home IPTV", "demo", "demo123")
        add()
        rule.waitForText(s(R.string.xt_loaded_title))
        // 4 categories plus "Other" for the uncategorised channel; 12 channels.
        rule.onNodeWithText("5").assertExists()
        rule.onNodeWithText("12").assertExists()

        // Opening live TV from the loaded screen lists the playlist's categories.
        rule.onNodeWithText(s(R.string.xt_action_open_live)).performClick()
        rule.waitForText("Documentary")
        rule.onNodeWithText("News").performClick()
        rule.waitForText("Harbor News 24")
        assertTrue(hasNode("Meridian World"))
        // A channel plays: its first server, the account's live HLS playlist, gets to READY.
        rule.onNodeWithText("Harbor News 24").performClick()
        rule.waitForText("Server 1 (HLS)", timeoutMs = 20_000)
        // The HLS URL carries the username and password as path segments.
        waitReadyOn("/live/demo/demo123/101.m3u8")
        // The other server, the account's plain MPEG-TS stream, gets to READY too.
        rule.waitForText("Server 2 (TS)")
        rule.onNodeWithText("Server 2 (TS)").performClick()
        waitReadyOn("/live/demo/demo123/101.ts")

        rule.onNodeWithContentDescription(s(R.string.profile_title)).performClick()
        rule.waitForText(s(R.string.xt_saved_playlists))
        rule.onNodeWithText(s(R.string.xt_saved_playlists)).performClick()
        rule.waitForText("Home IPTV")
        // The first Delete is the row's button. It opens a confirmation whose Delete is the last
        // node with that text.
        rule.onNodeWithText(s(R.string.xt_action_delete)).performClick()
        rule.onAllNodesWithText(s(R.string.xt_action_delete)).onLast().performClick()
        // Waiting for the row to vanish makes sure the delete has taken effect before live TV is
        // checked.
        rule.waitUntil(10_000) { !hasNode("Home IPTV") }

        // With the active playlist gone, live TV no longer lists its packages.
        rule.onNodeWithContentDescription(s(R.string.cd_back)).performClick()
        rule.onNodeWithContentDescription(s(R.string.nav_live_tv)).performClick()
        // Harbor News comes from the catalogue and stays. Documentary came only from the deleted
        // playlist and must go.
        rule.waitForText("Harbor News")
        rule.waitUntil(10_000) { !hasNode("Documentary") }
    }

    @Test fun aPasswordWithASpacePlaysTheAccountsChannels() {
        openForm(R.string.xt_option_code)
        fillXtream("Guest IPTV", "guest", "open sesame")
        add()
        rule.waitForText(s(R.string.xt_action_open_live))
        rule.onNodeWithText(s(R.string.xt_action_open_live)).performClick()
        rule.waitForText("News")
        rule.onNodeWithText("News").performClick()
        rule.waitForText("Harbor News 24")
        rule.onNodeWithText("Harbor News 24").performClick()
        // The stream URL carries the credentials as path segments, the space encoded.
        waitReadyOn("/live/guest/open%20sesame/101.m3u8")
    }

    @Test fun wrongPasswordShowsAuthError() {
        openForm(R.string.xt_option_code)
        fillXtream("Home IPTV", "demo", "wrong")
        add()
        rule.waitForText(s(R.string.xt_failed_title))
        rule.onNodeWithText(s(R.string.xt_error_auth)).assertExists()
    }

    @Test fun emptyFieldStartsNoLoad() {
        openForm(R.string.xt_option_code)
        fillXtream("Home IPTV", "demo", "")
        add()
        // waitForIdle lets any load the click would start begin. Seeing none of the three states
        // means no load was started.
        rule.waitForIdle()
        assertEquals(false, hasNode(s(R.string.xt_loading_title)) || hasNode(s(R.string.xt_failed_title)) ||
            hasNode(s(R.string.xt_loaded_title)))
    }

    /** The Stalker handshake's blanked strings (endpoint suffix, token key) leave no session, so the load stops as a refused login. */
    @Test fun macPortalFailsOnBlankedMacCheck() {
        openForm(R.string.xt_option_mac)
        type(R.string.xt_field_name, "Portal")
        type(R.string.xt_field_portal_url, standIns.iptv.portalUrl())
        type(R.string.xt_field_mac, "00:1A:79:12:34:56")
        add()
        // A refused handshake is reported with the login error text.
        rule.waitForText(s(R.string.xt_failed_title))
        rule.onNodeWithText(s(R.string.xt_error_auth)).assertExists()
    }

    /** The M3U parser's markers are blanked (startsWith("")), so no line becomes a channel. */
    @Test fun m3uFailsOnBlankedMarkers() {
        // The M3U URL field's label is passed as the option, because openForm clicks whatever text
        // the given resource holds.
        openForm(R.string.xt_field_m3u_url)
        type(R.string.xt_field_name, "List")
        // m3uUrl builds the list's address for the same account the Xtream login uses.
        type(R.string.xt_field_m3u_url, standIns.iptv.m3uUrl("demo", "demo123"))
        add()
        rule.waitForText(s(R.string.xt_failed_title))
        // A list that yields no channels fails with the no-live-channels error rather than the
        // login one.
        rule.onNodeWithText(s(R.string.xt_error_no_live)).assertExists()
    }

    @Test fun tvModeXtreamLoginLoadsAndOpensLiveTv() {
        // In TV mode the saved playlists entry is reached by its content description rather than
        // through the Profile tab, so openForm is not used.
        rule.waitUntil(20_000) {
            rule.onAllNodes(androidx.compose.ui.test.hasContentDescription(s(R.string.xt_saved_playlists))).fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithContentDescription(s(R.string.xt_saved_playlists)).performClick()
        rule.waitForText(s(R.string.xt_option_code))
        rule.onNodeWithText(s(R.string.xt_option_code)).performClick()
        rule.waitForText(s(R.string.xt_action_add))
        fillXtream("Home IPTV", "demo", "demo123")
        add()
        rule.waitForText(s(R.string.xt_loaded_title))
        rule.onNodeWithText(s(R.string.xt_action_open_live)).performClick()
        rule.waitForText("Documentary")
    }
}
