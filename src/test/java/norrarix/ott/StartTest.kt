package norrarix.ott

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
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
}
