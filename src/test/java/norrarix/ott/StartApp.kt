package norrarix.ott

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import java.io.File
import norrarix.ott.testing.StandIns
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not part of the test run): starts the real MyTvApp and MainActivity
 * in Robolectric against the stand-ins of stubs/, lets the splash resolve, prints the texts on
 * screen and saves a screenshot to target/start.png.
 * `-Dstart.onboarded=true` starts as a returning user, `-Dstart.tv=true` in TV mode, and
 * `-Dstart.click=TEXT` then clicks the first element showing TEXT, as a user would.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @get:Rule(order = 0) val standIns = StandIns(
        onboarded = System.getProperty("start.onboarded", "false") == "true",
        tvMode = System.getProperty("start.tv") == "true",
    )
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        rule.mainClock.advanceTimeBy(4_000)
        rule.waitForIdle()
        System.getProperty("start.click")?.takeIf { it.isNotBlank() }?.let { label ->
            rule.onAllNodesWithText(label).onFirst().performClick()
            rule.mainClock.advanceTimeBy(3_000)
            rule.waitForIdle()
        }
        println("---- texts on screen ----")
        rule.onAllNodes(SemanticsMatcher("any node") { true }, useUnmergedTree = true).fetchSemanticsNodes(atLeastOneRootRequired = false)
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } +
                listOfNotNull(it.config.getOrNull(SemanticsProperties.EditableText)?.text) }
            .filter { it.isNotBlank() }.distinct().forEach { println(it) }
        val out = File("target/start.png")
        out.parentFile.mkdirs()
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- screenshot: ${out.absolutePath} ----")
    }
}
