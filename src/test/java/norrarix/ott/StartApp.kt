package norrarix.ott

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import java.io.File
import norrarix.ott.testing.StandIns
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not part of the test run): starts the real MyTvApp and MainActivity
 * in Robolectric against the stand-ins of stubs/, waits until the splash has handed over to a
 * screen whose texts have come and settled, prints those texts and saves a screenshot to
 * target/start.png. `-Dstart.onboarded=true` starts as a returning user, `-Dstart.tv=true` in TV
 * mode, and `-Dstart.click=TEXT` then clicks the first element showing TEXT (as its text or its
 * content description, as the phone's bottom-bar tabs carry it), as a user would, and waits again.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    /** In TV mode the screen is a television's, as the TV tests give it. */
    @get:Rule(order = -1) val screen = object : ExternalResource() {
        override fun before() {
            if (System.getProperty("start.tv") == "true") RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-television")
        }
    }
    @get:Rule(order = 0) val standIns = StandIns(
        onboarded = System.getProperty("start.onboarded", "false") == "true",
        tvMode = System.getProperty("start.tv") == "true",
    )
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        // The splash shows no text: the next screen's texts are there once it has handed over.
        var shown = settledTexts(emptyList())
        System.getProperty("start.click")?.takeIf { it.isNotBlank() }?.let { label ->
            val target = hasText(label) or hasContentDescription(label)
            rule.waitUntil(LIMIT_MS) { rule.onAllNodes(target).fetchSemanticsNodes().isNotEmpty() }
            rule.onAllNodes(target).onFirst().performClick()
            shown = settledTexts(shown)
        }
        println("---- texts on screen ----")
        shown.forEach { println(it) }
        val out = File("target/start.png")
        out.parentFile.mkdirs()
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- screenshot: ${out.absolutePath} ----")
    }

    private fun texts() = rule.onAllNodes(SemanticsMatcher("any node") { true }, useUnmergedTree = true)
        .fetchSemanticsNodes(atLeastOneRootRequired = false)
        .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } +
            listOfNotNull(it.config.getOrNull(SemanticsProperties.EditableText)?.text) }
        .filter { it.isNotBlank() }.distinct()

    /**
     * The texts on screen once they differ from [before] and have stayed the same for [SETTLE_MS]
     * (rows and lists load apart, on real threads and the stand-ins), within [LIMIT_MS].
     */
    private fun settledTexts(before: List<String>): List<String> {
        var last = before
        var since = System.currentTimeMillis()
        rule.waitUntil(LIMIT_MS) {
            val now = texts()
            if (now != last) { last = now; since = System.currentTimeMillis() }
            now.isNotEmpty() && now != before && System.currentTimeMillis() - since >= SETTLE_MS
        }
        return last
    }

    private companion object {
        const val LIMIT_MS = 60_000L
        const val SETTLE_MS = 2_000L
    }
}
