/*
 * Composable body for the scaffold content slot that hosts the app's navigation graph and, when
 * requested, a now-playing banner on top of it. The scaffold's inner padding is applied unless the
 * global banner visibility flag is set, in which case the content goes edge to edge. The NavHost
 * and the banner share one Box, so the banner is drawn after the graph and overlays its bottom
 * edge.
 */
package app.core

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

class AppNavGraphContent(
    private val navController: NavHostController,
    private val showBanner: Boolean,
    private val bannerTag: String,
    private val bannerText: State<String>
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(innerPadding: PaddingValues) {
        // This reads BannerVisibility.visible, not the showBanner constructor flag, so padding and
        // banner display are decided by two separate conditions.
        val paddingValues =
            if (BannerVisibility.visible.value) {
                PaddingValues(horizontal = 0.dp, vertical = 0.dp)
            } else {
                innerPadding
            }
        Box(Modifier.fillMaxSize().padding(paddingValues)) {
            val navHostModifier = Modifier.fillMaxSize()
            // Each transition lambda is remembered without keys, so NavHost receives the same
            // instance on every recomposition.
            val enterTransition = remember { IndexedLambda(2) as AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition }
            val exitTransition = remember { IndexedLambda(11) as AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition }
            val popEnterTransition = remember { IndexedLambda(12) as AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition }
            val popExitTransition = remember { IndexedLambda(13) as AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition }
            // The graph builder is keyed on navController, so a different controller produces a
            // new builder.
            val graphBuilder = remember(navController) { NavHostLambda(navController, 0) }
            NavHost(
                navController = navController,
                startDestination = "splash",
                modifier = navHostModifier,
                enterTransition = enterTransition,
                exitTransition = exitTransition,
                popEnterTransition = popEnterTransition,
                popExitTransition = popExitTransition,
                builder = graphBuilder
            )

            if (showBanner) {
                // Reading bannerText.value here makes the banner recompose whenever the text state
                // changes.
                NowPlayingBanner.Banner(
                    navController = navController,
                    currentRoute = bannerTag,
                    nowPlayingText = bannerText.value,
                    modifier = Modifier.align(Alignment.BottomCenter)
                )
            }
        }
    }
}
