/*
 * Runs under Robolectric with native graphics: it resolves a string through the app context, then
 * mounts SecurityCardContent in a bare ComponentActivity and checks that both the resource
 * headline and the text built from the three arguments are displayed.
 */
package norrarix.ott

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.assertIsDisplayed
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import app.core.SecurityCardContent
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The build's wiring: the app's R resolves its own resources, and its Compose code renders. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BuildWiringTest {
    /**
     * An empty compose rule, since the test sets content on its own activity instead of having the
     * rule launch one.
     */
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun appComposableShowsItsOwnStringResources() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val headline = context.getString(R.string.security_alert_user_ca_detected)
        // setup() drives the activity through create, start and resume so setContent has a live
        // host.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The expected line joins the arguments as 'Found ' + '1 certificate' + ' on device'.
        activity.setContent { Column { SecurityCardContent("Found ", " on device", "1 certificate") } }
        // The headline is not among the arguments, so finding it shows the composable reads the
        // resource itself.
        rule.onNodeWithText(headline).assertIsDisplayed()
        rule.onNodeWithText("Found 1 certificate on device").assertIsDisplayed()
        assertEquals("Norrarix", context.getString(R.string.app_name))
    }
}
