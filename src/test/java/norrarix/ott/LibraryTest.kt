package norrarix.ott

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import norrarix.ott.DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl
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

/** Favorites, watch history / continue watching and downloads. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class LibraryTest {
    @get:Rule(order = 0) val standIns = StandIns()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = ApplicationProvider.getApplicationContext<Context>()
    private val component get() = (app as MyTvApp).generatedComponent() as SingletonCImpl

    private fun has(m: SemanticsMatcher) = rule.onAllNodes(m, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(m: SemanticsMatcher, timeoutMs: Long = 20_000) = rule.waitUntil(timeoutMs) { has(m) }
    private fun tab(name: Int) {
        waitFor(hasContentDescription(app.getString(name)))
        rule.onAllNodesWithContentDescription(app.getString(name))[0].performClick()
    }
    private fun back() = rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    private fun playerView(): PlayerView? {
        var found: PlayerView? = null
        rule.runOnUiThread { found = playerViewOf(rule.activity) }
        return found
    }

    @Test fun aFavoriteAddedOnTheDetailScreenIsListedAndRemoved() {
        rule.waitForText("Circuit Breakers", timeoutMs = 20_000)
        rule.onAllNodesWithText("Circuit Breakers")[0].performClick()
        val add = app.getString(R.string.cd_add_favorite)
        waitFor(hasContentDescription(add))
        rule.onNodeWithContentDescription(add).performClick()
        waitFor(hasContentDescription(app.getString(R.string.cd_remove_favorite)), 5_000)
        back()
        tab(R.string.profile_title)
        val favorites = app.getString(R.string.profile_favorites)
        waitFor(hasText(favorites))
        rule.onNodeWithText(favorites).performClick()
        val card = hasContentDescription("Circuit Breakers")
        waitFor(card, 5_000)
        // The heart on the card removes it.
        rule.onNode(hasClickAction() and hasAnyAncestor(hasClickAction() and hasAnyDescendant(card)), useUnmergedTree = true).performClick()
        rule.waitUntil(5_000) { !has(card) }
    }

    @Test fun aMovieWatchedInTheInlinePlayerIsInContinueWatchingAndResumesWhereItStopped() {
        rule.waitForText("The Lantern Keeper", timeoutMs = 20_000)
        rule.onAllNodesWithText("The Lantern Keeper")[0].performClick()
        // Its detail screen's inline player plays the movie a while; back closes the player, back again goes home.
        val watch = hasText(app.getString(R.string.detail_watch_now)) and isEnabled()
        rule.waitUntil(20_000) { rule.onAllNodes(watch).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(watch).performClick()
        rule.waitPlaying { (playerView()?.player?.currentPosition ?: 0) >= 2_000 }
        back()
        rule.waitUntil { playerView() == null }
        back()
        // The Continue Watching card: the title over a bar of the watched share.
        val card = hasText("The Lantern Keeper") and hasAnyAncestor(hasClickAction() and hasAnyDescendant(
            SemanticsMatcher("watched") { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.current?.let { p -> p > 0f } == true }))
        waitFor(card)
        val history = DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.watchHistoryDataStoreProvider(component).get()
        val saved = runBlocking { history.history.first() }.single { it.mediaId == 900101 }.progressMs
        rule.onAllNodes(card, useUnmergedTree = true)[0].performClick()
        // The card reopens the movie in the player at the saved position.
        rule.waitUntil(30_000) { playerView()?.player != null }
        rule.onNodeWithContentDescription(app.getString(R.string.cd_resize_video)).assertExists()
        val pos = rule.runOnIdle { playerView()!!.player!!.currentPosition }
        assertTrue("resumed at $pos, saved $saved", saved > 0 && pos >= saved)
    }

    /** The icon buttons of a detail screen: neither text nor description. */
    private val iconButton = hasClickAction() and
        SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription) and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)

    /** In the open sheet: the downloadable link [label], then the subtitle [language] beside "Download without subtitles"; the snackbar confirms. */
    private fun downloadWithSubtitle(label: String, language: String) {
        val link = hasText(label) and hasAnyAncestor(isDialog())
        waitFor(link)
        rule.onNode(link).performClick()
        waitFor(hasText(language))
        rule.onNodeWithText(app.getString(R.string.download_without_subtitle)).assertExists()
        rule.onNodeWithText(language).performClick()
        rule.waitForText(app.getString(R.string.downloads_added_snackbar))
    }

    /** Back from the detail screen, Profile -> Downloads lists [title] as completed; its MP4 and its subtitle, with [cue], are on disk. */
    private fun assertDownloaded(title: String, cue: String) {
        back()
        tab(R.string.profile_title)
        val downloads = app.getString(R.string.downloads_title)
        waitFor(hasText(downloads))
        rule.onNodeWithText(downloads).performClick()
        rule.waitForText("Completed Downloads", timeoutMs = 20_000)
        rule.onNodeWithText(title).assertExists()
        val dir = DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.downloadRepositoryProvider(component).get().downloadsDir()
        val video = dir.listFiles { f -> f.name.endsWith(".mp4") }!!.single()
        assertEquals(262144L, video.length())
        assertTrue(File(dir, video.name.replace(".mp4", ".srt")).readText().contains(cue))
    }

    @Test fun aDownloadCompletesWithItsSubtitleAndIsListed() {
        // Circuit Breakers is on the YadLov ("Prime S") site only, whose player lists an MP4 file beside its HLS streams.
        rule.waitForText("Circuit Breakers", timeoutMs = 20_000)
        rule.onAllNodesWithText("Circuit Breakers")[0].performClick()
        // The download button, the one button with neither text nor description, is enabled once the links came.
        val download = iconButton and isEnabled()
        rule.waitUntil(30_000) { rule.onAllNodes(download).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(download).performClick()
        // The sheet lists the downloadable link, then the subtitles found for the movie.
        downloadWithSubtitle("Prime S 360p MP4", "English")
        assertDownloaded("Circuit Breakers", "Cut the blue wire.")
    }

    @Test fun anEpisodeDownloadsFromTheShowsPage() {
        // Harbor Lights' episodes are also on the French-Stream site ("French Dub"), whose player gives a plain MP4 file.
        tab(R.string.screen_tv_shows)
        rule.waitForText("Harbor Lights", timeoutMs = 20_000)
        rule.onAllNodesWithText("Harbor Lights")[0].performClick()
        rule.waitForText("S1 · E1")
        rule.onAllNodesWithText("2")[0].performClick()
        // Picking the episode opens the server sheet once its first links came; Back closes it.
        waitFor(isDialog())
        Espresso.pressBack()
        rule.waitUntil { !has(isDialog()) }
        // Under the title: previous, play, next, episodes, favorite and download, which a downloadable link enables.
        rule.waitUntil(30_000) { rule.onAllNodes(iconButton).fetchSemanticsNodes().getOrNull(5)?.let { isEnabled().matches(it) } == true }
        rule.onAllNodes(iconButton)[5].performScrollTo().performClick()
        val downloadTab = hasText(app.getString(R.string.update_download)) and hasAnyAncestor(isDialog())
        waitFor(downloadTab)
        rule.onNode(downloadTab).performClick()
        downloadWithSubtitle("French Dub", "Arabic")
        assertDownloaded("Harbor Lights · S1E2", "الضباب كثيف الليلة.")
    }
}
