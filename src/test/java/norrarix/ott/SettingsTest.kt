/*
 * Drives the profile and settings screens of MainActivity and checks each change both on screen
 * and in the store that keeps it. Stored state is reached directly: preference and history
 * DataStores built on the application context, and Room DAOs taken from the Hilt singleton
 * component, seeded before the screens open. Off-main-thread writes are polled with eventually,
 * and the default locale is put back after each test. The last test watches the start-up security
 * scan's state and the process kill it posts, advancing the paused main looper until Robolectric
 * records it.
 */
package norrarix.ott

import android.content.Context
import android.os.Looper
import android.os.Process
import android.view.View
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import app.core.languageDisplayName
import java.time.Duration
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import norrarix.ott.data.datastore.UserPreferencesDataStore
import norrarix.ott.data.datastore.WatchHistoryDataStore
import norrarix.ott.data.local.entity.FavoriteEntity
import norrarix.ott.data.local.entity.WatchHistoryEntity
import norrarix.ott.domain.model.WatchHistoryItem
import norrarix.ott.security.AppSecurity
import norrarix.ott.testing.StandIns
import norrarix.ott.testing.waitForText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowProcess

/** Settings and profile as a user reaches them (bottom bar, Profile, Settings), and the start-up scan. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class SettingsTest {
    @get:Rule(order = 0) val standIns = StandIns()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * This is captured when the test instance is built, before the activity can change it, so
     * restoreLocale has the original.
     */
    private val startLocale = Locale.getDefault()
    private val app = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = UserPreferencesDataStore(app)
    private fun text(id: Int) = app.getString(id)
    /**
     * A getter, so the component is fetched when a test needs its DAOs. The cast exposes the
     * generated class's static provider accessors.
     */
    private val component
        get() = (app as MyTvApp).generatedComponent() as DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl

    private fun openProfile() {
        // The tab is matched by content description, and waiting first covers app start-up.
        val tab = hasContentDescription(text(R.string.profile_title))
        rule.waitUntil(20_000) { rule.onAllNodes(tab).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(tab).performClick()
        rule.waitForText(text(R.string.profile_app_profile))
    }

    private fun openSettings() {
        openProfile()
        // Settings sits further down the profile list and may need scrolling into view.
        rule.onNodeWithText(text(R.string.settings_title)).performScrollTo().performClick()
        rule.waitForText(text(R.string.settings_language))
    }

    private fun confirmInDialog(label: String) {
        // Matching is limited to nodes inside a dialog, so a button with the same label on the
        // screen behind it is not clicked.
        val button = hasText(label) and hasAnyAncestor(isDialog())
        rule.waitUntil { rule.onAllNodes(button).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(button).performClick()
    }

    /** The activity sets the JVM's default locale; later tests start from the one they had. */
    @After fun restoreLocale() = Locale.setDefault(startLocale)

    /** Waits in real time, letting the main looper run, for writes made off the main thread. */
    private fun eventually(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        // Unlike rule.waitUntil, this counts wall-clock time. It sleeps 50 ms per round so
        // background writers can finish while waitForIdle lets the main looper run. Once the
        // deadline passes, check throws IllegalStateException.
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            rule.waitForIdle()
            Thread.sleep(50)
        }
    }

    @Test fun languageChangeRestartsActivityInThatLocaleAndPersists() {
        openSettings()
        // The old activity is kept so that recreation can be detected by identity.
        val before = rule.activity
        rule.onNodeWithText(text(R.string.settings_language)).performClick()
        // The option is found by the same display name the list shows for ar.
        rule.onNodeWithText(languageDisplayName("ar")).performClick()
        // Recreation replaces rule.activity. Waiting on identity avoids reading the old activity's
        // configuration.
        rule.waitUntil(15_000) { rule.activity !== before }
        // The new activity draws in Arabic, right to left, on the settings screen it restored.
        rule.waitForText(languageDisplayName("ar"))
        assertNotSame(before, rule.activity)
        // locales[0] is the primary configuration locale, and an Arabic locale gives a
        // right-to-left layout direction.
        assertEquals("ar", rule.activity.resources.configuration.locales[0].language)
        assertEquals(View.LAYOUT_DIRECTION_RTL, rule.activity.resources.configuration.layoutDirection)
        // The choice is read back from the preferences store, so it outlives the activity.
        assertEquals("ar", runBlocking { prefs.language.first() })
    }

    @Test fun liveTvOnlyProfileTrimsTheTabsAndPersists() {
        openProfile()
        rule.onNodeWithContentDescription(text(R.string.nav_home)).assertExists()
        rule.onNodeWithText(text(R.string.profile_live_tv_only)).performClick()
        // The tabs change only after the profile change takes effect, so the test waits for Home
        // to disappear.
        rule.waitUntil { rule.onAllNodes(hasContentDescription(text(R.string.nav_home))).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithContentDescription(text(R.string.nav_live_tv)).assertExists()
        assertEquals("LIVE_TV", runBlocking { prefs.appProfile.first() })
    }

    @Test fun tvModeSwitchesToTvShellAndStaysAfterRestart() {
        openSettings()
        rule.onNodeWithText(text(R.string.settings_tv_mode)).performScrollTo().performClick()
        // The TV side rail (its Sports section is TV-only) replaces the phone graph.
        rule.waitUntil(15_000) { rule.onAllNodes(hasContentDescription(text(R.string.nav_sports))).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(runBlocking { prefs.isTvMode.first() })
        // recreate rebuilds the activity as a configuration change would, so the TV layout must
        // come back from the stored flag.
        rule.activityRule.scenario.recreate()
        rule.waitUntil(20_000) { rule.onAllNodes(hasContentDescription(text(R.string.nav_sports))).fetchSemanticsNodes().isNotEmpty() }
        // The phone settings screen's language row is gone after the restart.
        rule.onNodeWithText(text(R.string.settings_language)).assertDoesNotExist()
    }

    @Test fun clearHistoryEmptiesWatchHistoryButKeepsFavorites() {
        val history = WatchHistoryDataStore(app)
        val historyDao = DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.watchHistoryDaoProvider(component).get()
        val favorites = DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.favoriteDaoProvider(component).get()
        // Both history stores and one favorite are seeded before the UI opens. WatchHistoryItem
        // takes a numeric id, while the Room entities take string ids.
        runBlocking {
            history.addOrUpdate(WatchHistoryItem(101, "movie", "Lantern Keeper", null, null))
            historyDao.addToHistory(WatchHistoryEntity("101", title = "Lantern Keeper", mediaType = "movie"))
            favorites.addFavorite(FavoriteEntity("202", title = "Kept", mediaType = "MOVIE"))
        }
        openSettings()
        rule.onNodeWithText(text(R.string.settings_clear_history)).performScrollTo().performClick()
        // The confirmation button carries the xt_action_delete label.
        confirmInDialog(text(R.string.xt_action_delete))
        eventually {
            runBlocking { history.history.first().isEmpty() && historyDao.getAllHistory().first().isEmpty() }
        }
        // The favorite seeded above still counts, so clearing history leaves favorites untouched.
        assertEquals(1, runBlocking { favorites.getFavoriteCount().first() })
    }

    @Test fun resetAppClearsSettingsFavoritesAndHistoryAndReturnsToOnboarding() {
        val history = WatchHistoryDataStore(app)
        val historyDao = DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.watchHistoryDaoProvider(component).get()
        val favorites = DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.favoriteDaoProvider(component).get()
        runBlocking {
            // autoPlay is set to false first, so reading true afterwards shows that the reset
            // restored it.
            prefs.setAutoPlay(false)
            history.addOrUpdate(WatchHistoryItem(101, "movie", "Lantern Keeper", null, null))
            historyDao.addToHistory(WatchHistoryEntity("101", title = "Lantern Keeper", mediaType = "movie"))
            favorites.addFavorite(FavoriteEntity("202", title = "Gone", mediaType = "MOVIE"))
        }
        openProfile()
        rule.onNodeWithText(text(R.string.settings_reset_app)).performScrollTo().performClick()
        confirmInDialog(text(R.string.settings_reset))
        // The first onboarding step is shown once the reset has finished.
        rule.waitForText(text(R.string.onboarding_step1_subtitle))
        eventually {
            runBlocking {
                favorites.getFavoriteCount().first() == 0 && history.history.first().isEmpty() &&
                    historyDao.getAllHistory().first().isEmpty() && !prefs.onboardingCompleted.first()
            }
        }
        assertEquals(true, runBlocking { prefs.autoPlay.first() })
    }

    @Test fun startUpScanFlagsThisUnsignedBuildAndSchedulesTheKill() {
        // MyTvApp started AppSecurity.scanForThreats; a Robolectric build carries no release signature.
        rule.waitUntil(15_000) { AppSecurity.terminatingState.value }
        assertTrue(AppSecurity.threatSummaryState.value, "SIGNATURE_INVALID" in AppSecurity.threatSummaryState.value)
        // The kill is posted with a 5 s grace period; Robolectric records it instead of dying.
        rule.waitUntil(15_000) {
            // Each poll advances the paused main looper by 1 s, so the delayed kill falls due
            // after a few polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            ShadowProcess.wasKilled(Process.myPid())
        }
    }
}
