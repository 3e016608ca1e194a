/*
 * Exercises the movie and TV show screens of MainActivity under Robolectric, with the StandIns
 * rule set up before the activity so the app's API calls reach its server. Tests wait for known
 * titles, open cards or row headers by their text, and scroll the home list through its first
 * scrollable node. The last test takes the app's own OkHttpClient from the Hilt component and
 * records every request URL with an added interceptor, to check which key and language parameters
 * are sent.
 */
package norrarix.ott

import android.content.Context
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import norrarix.ott.di.NetworkModule
import norrarix.ott.testing.StandIns
import norrarix.ott.testing.waitForText
import okhttp3.HttpUrl
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Movies and TV shows against stubs.MovieApiStub, from the home screen as a user opens them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class MoviesTest {
    @get:Rule(order = 0) val standIns = StandIns(tvModeByTestName = true)
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A title can appear both in the hero and in a row, so only the first matching node is
     * clicked.
     */
    private fun openCard(title: String) = rule.onAllNodesWithText(title).onFirst().performClick()

    /**
     * Home rows live in a lazy list. performScrollToNode on the first scrollable node brings an
     * off-screen header into composition before it is looked up.
     */
    private fun scrollHomeTo(text: String) =
        rule.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text))

    @Test fun homeShowsHeroAndRowsFromTheStandIn() {
        // The hero is the most popular movie, with its release year.
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Circuit Breakers") and hasText("2026")).fetchSemanticsNodes().isNotEmpty() }
        rule.waitForText("The Quiet Orchard")
        scrollHomeTo("Popular TV Shows")
        rule.waitForText("Moonlit Promise")
        // The Turkish row is the stand-in's discover list of Turkish-language shows.
        scrollHomeTo("Turkish Drama")
        rule.waitForText("Bosphorus Winds")
    }

    @Test fun seeAllOpensFromARowHeader() {
        rule.waitForText("Top Rated Movies")
        // Index 1 picks the second See all on the home screen. The list it opens must then carry
        // the Top Rated Movies title.
        rule.onAllNodesWithText("See all")[1].performClick()
        // Every movie with enough votes, best rated first; unreleased ones with no votes are left out.
        rule.waitForText("Ironclad Summer")
        rule.onNodeWithText("Top Rated Movies").assertExists()
        rule.onNodeWithText("Seoul Nocturne").assertExists()
        assertEquals(0, rule.onAllNodesWithText("Starfall Academy").fetchSemanticsNodes().size)
    }

    @Test fun movieCardOpensDetail() {
        rule.waitForText("The Lantern Keeper")
        openCard("The Lantern Keeper")
        rule.waitForText("A lighthouse keeper on a forgotten island finds that her lamp guides more than ships.")
        rule.onNodeWithText("Some lights are meant to be followed.").assertExists()
    }

    @Test fun tvCardOpensSeasonsAndEpisodes() {
        rule.waitForText("Top Rated Movies")
        scrollHomeTo("Popular TV Shows")
        rule.waitForText("Harbor Lights")
        openCard("Harbor Lights")
        rule.waitForText("Season 2")
        // Season 1 shows an episode labelled 3. Once Season 2 is picked, no node reads 3 and one
        // reads 2, which shows that the episode list was replaced.
        rule.onNodeWithText("3").assertExists()
        rule.onNodeWithText("Season 2").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("3").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("2").assertExists()
    }

    @Test fun searchFindsATitleAndKeepsTheQuery() {
        rule.waitForText("Top Rated Movies")
        rule.onNodeWithContentDescription("Search").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("orbit")
        rule.waitForText("Deep Orbit")
        assertEquals(0, rule.onAllNodesWithText("The Quiet Orchard").fetchSemanticsNodes().size)
        // The query is submitted with the IME action before the field is cleared. After Clear,
        // orbit must appear under Recent searches.
        rule.onNode(hasSetTextAction()).performImeAction()
        rule.onNodeWithContentDescription("Clear").performClick()
        rule.waitForText("Recent searches")
        rule.onNodeWithText("orbit").assertExists()
    }

    @Test fun tvModeHomeShowsRowsAndOpensACard() {
        rule.waitForText("Top Rated TV Shows")
        rule.onNodeWithText("Popular Movies").assertExists()
        rule.waitForText("Deep Orbit")
        openCard("Deep Orbit")
        rule.waitForText("A repair crew on a derelict station picks up a signal that predates the station itself.")
    }

    @Test fun apiKeyInterceptorAddsKeyAndLanguage() {
        val app = ApplicationProvider.getApplicationContext<MyTvApp>()
        // The cast to the generated singleton implementation exposes its static provider
        // accessors.
        val component = app.generatedComponent() as DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl
        val seen = mutableListOf<HttpUrl>()
        // The app's own client, with a last look at the request its interceptors send.
        val client = DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.httpClientProvider(component).get().newBuilder()
            .addInterceptor { chain -> seen += chain.request().url; chain.proceed(chain.request()) }.build()
        // This returns only the HTTP status, and use closes the response body.
        fun get(path: String) = client.newCall(Request.Builder().url(NetworkModule.baseUrl() + path).build()).execute().use { it.code }

        assertEquals(200, get("movie/popular"))
        assertEquals("test-key", seen.last().queryParameter("api_key"))
        assertEquals("en-US", seen.last().queryParameter("language"))
        // A language the call carries is kept.
        assertEquals(200, get("search/movie?query=orbit&language=ar-SA"))
        // queryParameterValues returns every language value, so a single ar-SA shows that no
        // second language was appended.
        assertEquals(listOf("ar-SA"), seen.last().queryParameterValues("language"))
        // The key is read on each call: a blank one is not sent, and the server turns the call away.
        app.getSharedPreferences("norrarix.ott_preferences", Context.MODE_PRIVATE).edit().putString("tmdb_api_key", " ").commit()
        assertEquals(401, get("movie/popular"))
        assertNull(seen.last().queryParameter("api_key"))
    }
}
