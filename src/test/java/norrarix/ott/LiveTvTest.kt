/*
 * Drives the live TV tab of MainActivity under Robolectric, with the StandIns rule at order 0 and
 * the compose rule at order 1, so the servers, and the live_events_enabled flag the rule sets,
 * exist before the activity starts. Each test enters through openPackage and then checks what the
 * screen lists or plays. Where state is stored, the tests read the DataStore stores directly.
 * Helpers reach the on-screen ExoPlayer through its PlayerView, pick a row's icon button by the
 * row's text, and post a second viewer's heartbeat over plain HTTP. Timed sync is driven by
 * advancing the paused main looper.
 */
package norrarix.ott

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import norrarix.ott.data.datastore.ChannelFavoritesStore
import norrarix.ott.data.datastore.LiveTvOrderStore
import norrarix.ott.testing.StandIns
import norrarix.ott.testing.playerViewOf
import norrarix.ott.testing.waitForText
import norrarix.ott.testing.waitPlaying
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The live TV tab against the Supabase, PocketBase and live events stand-ins. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class LiveTvTest {
    /**
     * A lower order wraps a higher one, so this rule is set up before the activity launches and is
     * torn down only after the activity rule has finished.
     */
    @get:Rule(order = 0) val standIns = StandIns(tvModeByTestName = true).set("live_events_enabled", "true")
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val app get() = ApplicationProvider.getApplicationContext<Context>()

    /** Opens Live TV from the bottom bar (phone) or the side rail (TV), then the package [name]. */
    private fun openPackage(name: String) {
        val liveTv = app.getString(R.string.nav_live_tv)
        // The nav item may not be composed yet while start-up runs, so this waits up to 20 s for
        // at least one node with that description. onNodeWithContentDescription fails at once when
        // no node matches.
        rule.waitUntil(20_000) { rule.onAllNodesWithContentDescription(liveTv).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(liveTv).performClick()
        // The package list loads after the tab opens, so the name is waited for before the click.
        // The click fails if more than one node shows that text.
        rule.waitForText(name)
        rule.onNodeWithText(name).performClick()
    }

    @Test fun aLiveMatchIsListedAndResolvedToItsServers() {
        // This entry is listed only because the rule above sets live_events_enabled to true.
        openPackage("Live events")
        rule.waitForText("Harbor Reds vs Meadow Blues", timeoutMs = 20_000)
        rule.onNodeWithText("Harbor Reds vs Meadow Blues").performClick()
        // Through the ad gate ("no ad"), the match page's player pages resolve to its two servers.
        rule.waitForText("Server 2", timeoutMs = 20_000)
        rule.onNodeWithText("Server 1").assertIsDisplayed()
    }

    @Test fun aPackageListsItsActiveChannelsFromTheCatalogue() {
        openPackage("Meadow Sports")
        rule.waitForText("Meadow Sports 2")
        rule.onNodeWithText("Meadow Sports 1").assertIsDisplayed()
        // Inactive rows of the catalogue (package Old Reels, channel Meadow Talk) are not listed.
        assertEquals(0, rule.onAllNodesWithText("Meadow Talk").fetchSemanticsNodes().size)
        // Back returns from the channel list to the package list, where the inactive package must
        // also be absent.
        rule.onNodeWithContentDescription(app.getString(R.string.cd_back)).performClick()
        rule.waitForText("Pebble Kids")
        assertEquals(0, rule.onAllNodesWithText("Old Reels").fetchSemanticsNodes().size)
    }

    @Test fun reorderAndFavoritesAreStored() {
        openPackage("Harbor News")
        rule.waitForText("Harbor Business")
        // With the rows in One, World, Business order, moving One down one place gives World, One,
        // Business, which is the order asserted below.
        rowButton("Harbor News One", R.string.cd_move_down).performClick()
        rowButton("Harbor World", R.string.cd_add_favorite).performClick()
        // Both writes land asynchronously. The test therefore waits until the favourite icon has
        // flipped to its remove description and the stored pkg_news order is non-empty before it
        // compares exact values.
        rule.waitUntil(20_000) {
            rule.onAllNodesWithContentDescription(app.getString(R.string.cd_remove_favorite)).fetchSemanticsNodes().isNotEmpty() &&
                runBlocking { LiveTvOrderStore(app).channelOrder("pkg_news").first() }.isNotEmpty()
        }
        assertEquals(listOf("ch_news_world", "ch_news_one", "ch_news_biz"),
            runBlocking { LiveTvOrderStore(app).channelOrder("pkg_news").first() })
        // The favourites store holds channel ids, not names, and only the starred channel is in
        // it.
        assertEquals(setOf("ch_news_world"), runBlocking { ChannelFavoritesStore(app).favoriteIds.first() })
    }

    @Test fun aChannelPlaysItsSourcesAndCountsItsViewers() {
        openPackage("Harbor News")
        rule.waitForText("Harbor News One")
        rule.onNodeWithText("Harbor News One").performClick()
        // Through the ad gate the channel's two sources arrive; joining it sends a heartbeat.
        rule.waitForText("Backup", timeoutMs = 20_000)
        // Its first source, the Main one, plays the stand-in's generated HLS stream.
        rule.waitPlaying { player()?.playbackState == Player.STATE_READY }
        // The !! chain fails with an NPE if no item is loaded. The URI is also the assertion
        // message, so a mismatch prints it.
        val uri = player()!!.currentMediaItem!!.localConfiguration!!.uri.toString()
        assertTrue(uri, uri.endsWith("/hls/lantern_keeper/master.m3u8"))
        // The count includes this device's own heartbeat, so it reads 1 before anyone else joins.
        rule.waitForText("1 watching", timeoutMs = 20_000)
        // A record under a different session id for the same channel must raise the shown count to
        // 2 within 20 s.
        joinAsAnotherViewer("ch_news_one")
        rule.waitForText("2 watching", timeoutMs = 20_000)
    }

    @Test fun anIncrementalSyncBringsNewAndDeletedChannels() {
        openPackage("Harbor News")
        rule.waitForText("Harbor Business")
        // A new active row with sort_order 4 is written straight to the catalogue, and Business is
        // deleted, while the screen is open. Neither change shows until the screen next syncs.
        standIns.supabase.put("channels", JsonObject().apply {
            addProperty("id", "ch_news_weather"); addProperty("package_id", "pkg_news")
            addProperty("name", "Harbor Weather"); addProperty("is_active", true); addProperty("sort_order", 4)
        })
        standIns.supabase.delete("channels", "ch_news_biz")
        // The screen syncs changes every 15 s while it is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        rule.waitForText("Harbor Weather", timeoutMs = 20_000)
        // Business must be gone from the list, not merely moved.
        assertEquals(0, rule.onAllNodesWithText("Harbor Business").fetchSemanticsNodes().size)
    }

    /**
     * This is null while no PlayerView is on screen, so callers wait before dereferencing it.
     */
    private fun player() = playerViewOf(rule.activity)?.player

    /**
     * This matches the icon whose parent node carries the row's text, so the Move down or
     * favourite button of one row is told apart from the identical buttons on other rows.
     */
    private fun rowButton(row: String, description: Int) =
        rule.onNode(hasContentDescription(app.getString(description)) and hasParent(hasText(row)))

    /** Another device watching [channelId]: signs in to the PocketBase stand-in, sends a heartbeat. */
    private fun joinAsAnotherViewer(channelId: String) {
        // start() returns the server's base URL, and records are created under /api/collections.
        val base = standIns.pocketBase.start() + "/api/collections"
        val client = OkHttpClient()
        // This posts a JSON body and sends the token, when given, as the Authorization header as
        // is. It returns the body text and closes the response via use, and a missing body throws.
        fun post(url: String, json: String, token: String? = null) = client.newCall(Request.Builder().url(url)
            .post(json.toRequestBody("application/json".toMediaType()))
            .apply { token?.let { header("Authorization", it) } }.build()).execute().use { it.body!!.string() }
        val auth = post("$base/app_client/auth-with-password", """{"identity":"viewer@stub.local","password":"stub-password"}""")
        // The token field of the auth response authorises the record create below.
        val token = JsonParser.parseString(auth).asJsonObject.get("token").asString
        post("$base/channel_viewers/records", """{"channel":"$channelId","session_id":"other-device"}""", token)
    }

    /** The TV side rail's Live TV section: the same catalogue, by package. */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun tvModeTheRailOpensAPackagesChannels() {
        // On the television qualifier the item sits in the side rail, yet openPackage finds it by
        // the same content description.
        openPackage("Pebble Kids")
        rule.waitForText("Pebble Learn")
        rule.onNodeWithText("Pebble Toons").assertIsDisplayed()
    }
}
