package norrarix.ott

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import app.core.languageDisplayName
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import norrarix.ott.data.datastore.UserPreferencesDataStore
import org.junit.Assert.assertEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import norrarix.ott.testing.StandIns
import norrarix.ott.testing.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The start: MyTvApp and MainActivity through the app's Hilt component, splash, then onboarding. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartTest {
    @get:Rule(order = 0) val standIns = StandIns(onboarded = false)
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun firstRunGoesFromSplashToOnboarding() {
        val app = ApplicationProvider.getApplicationContext<android.content.Context>()
        rule.waitForText(app.getString(R.string.onboarding_step1_subtitle))
        rule.onNodeWithText(app.getString(R.string.onboarding_welcome)).assertIsDisplayed()
    }

    @Test fun onboardingPicksLanguageAndLiveTvProfileThenLaterLaunchesSkipIt() {
        val app = ApplicationProvider.getApplicationContext<android.content.Context>()
        val startLocale = java.util.Locale.getDefault()
        val next = hasText(app.getString(R.string.onboarding_next))
        rule.waitForText(app.getString(R.string.onboarding_step1_subtitle))
        // The language is picked by the label languageDisplayName gives for "fr", the same
        // function the step's list shows.
        rule.onNodeWithText(languageDisplayName("fr")).performClick()
        rule.onNode(next).performClick()
        rule.waitForText(app.getString(R.string.onboarding_choose_profile))
        // onNode fails when more than one node matches, so the click on Next waits until a single
        // Next node is left on the profile step.
        rule.waitUntil { rule.onAllNodes(next).fetchSemanticsNodes().size == 1 }
        rule.onNodeWithText(app.getString(R.string.onboarding_profile_live_tv)).performClick()
        rule.onNode(next).performClick()
        rule.waitForLiveTvTabs(app)
        // French was applied: the activity restarted in it.
        rule.waitUntil(15_000) { rule.activity.resources.configuration.locales[0].language == "fr" }
        // The stored values are read through a fresh UserPreferencesDataStore instance after the
        // UI flow; first() takes each flow's current value.
        val prefs = UserPreferencesDataStore(app)
        runBlocking {
            assertEquals(true, prefs.onboardingCompleted.first())
            assertEquals("fr", prefs.language.first())
            assertEquals("LIVE_TV", prefs.appProfile.first())
        }
        // A second launch skips onboarding and opens live TV again.
        rule.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use { second ->
            rule.waitForLiveTvTabs(app)
            // The first step's subtitle must be absent, which shows the relaunch skipped
            // onboarding rather than just reaching live TV later.
            rule.onNodeWithText(app.getString(R.string.onboarding_step1_subtitle)).assertDoesNotExist()
            second.onActivity { assertEquals("fr", it.resources.configuration.locales[0].language) }
        }
        // Restores the JVM's default locale, so the French chosen here does not carry into later
        // tests in the same JVM.
        java.util.Locale.setDefault(startLocale)
    }

    /** Live TV with the live-TV profile's bottom bar: Live TV and Profile tabs, no Home tab. */
    private fun ComposeTestRule.waitForLiveTvTabs(app: android.content.Context) {
        val liveTab = hasContentDescription(app.getString(R.string.nav_live_tv))
        val homeTab = hasContentDescription(app.getString(R.string.nav_home))
        // Both conditions must hold at once: the Live TV tab is present and the Home tab is
        // absent, which matches only the live-TV profile's bar.
        waitUntil(20_000) {
            onAllNodes(liveTab).fetchSemanticsNodes().isNotEmpty() && onAllNodes(homeTab).fetchSemanticsNodes().isEmpty()
        }
    }
}
