/*
 * Lays out the TV entry composable as a navigation rail of nine sections to the left of a NavHost
 * that fills the rest of the row. The start route and the RouteTracker, which is registered as a
 * destination listener, share one RoutePreferences and the same list of section routes. The graph
 * builder and the back-to-home action are built once per controller through
 * ComposeLambdaDispatcher. Rail icons take their content descriptions from sectionLabel, which
 * gives the settings title for any route it does not list.
 */
package norrarix.ott.presentation.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.PlaylistPlay
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.LiveTv
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.SportsSoccer
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.core.ComposeLambdaDispatcher
import app.core.RoutePreferences
import app.core.RouteTarget
import app.core.RouteTracker
import app.core.ThemeColors
import norrarix.ott.R

/** The sections of the TV side rail, in rail order. */
private val tvSections = listOf(
    RouteTarget("tv_home", Icons.Outlined.Home),
    RouteTarget("tv_movies", Icons.Outlined.Movie),
    RouteTarget("tv_shows", Icons.Outlined.Tv),
    RouteTarget("tv_live_tv", Icons.Outlined.LiveTv),
    RouteTarget("tv_events", Icons.Outlined.SportsSoccer),
    RouteTarget("tv_xtream", Icons.AutoMirrored.Outlined.PlaylistPlay),
    RouteTarget("tv_search", Icons.Outlined.Search),
    RouteTarget("tv_favorites", Icons.Outlined.FavoriteBorder),
    RouteTarget("tv_settings", Icons.Outlined.Settings),
)

/** The name of a side-rail section's route. */
private fun sectionLabel(route: String): Int = when (route) {
    "tv_home" -> R.string.nav_home
    "tv_movies" -> R.string.screen_movies
    "tv_shows" -> R.string.screen_tv_shows
    "tv_live_tv" -> R.string.nav_live_tv
    "tv_events" -> R.string.nav_sports
    "tv_xtream" -> R.string.xt_saved_playlists
    "tv_search" -> R.string.action_search
    "tv_favorites" -> R.string.profile_favorites
    else -> R.string.settings_title
}

/**
 * The TV shell: a D-pad side rail of sections beside the TV graph. It reopens the section last
 * shown; the rail hides on detail and player screens.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun TvApp() {
    val context = LocalContext.current
    val navController = rememberNavController()
    val routePreferences = remember(context) { RoutePreferences(context) }
    val routes = remember { tvSections.map { it.route } }
    // Read once because remember has no keys, so later saves in the preferences do not change the
    // NavHost's start destination during this composition.
    val startRoute = remember { routePreferences.lastRoute(routes, "tv_home") }
    val entry by navController.currentBackStackEntryAsState()
    // Null before the NavHost has set its graph; the rail treats null like a section route, so the
    // rail shows on the first frame.
    val currentRoute = entry?.destination?.route

    // The tracker is attached for as long as this controller stays in composition. It is removed
    // on dispose, so a replaced controller never keeps a stale listener.
    DisposableEffect(navController) {
        val tracker = RouteTracker(routes, routePreferences)
        navController.addOnDestinationChangedListener(tracker)
        onDispose { navController.removeOnDestinationChangedListener(tracker) }
    }

    // Built once per controller, so NavHost receives the same builder on every recomposition.
    // backToHome pops the stack, and when there is nothing to pop it navigates to "tv_home"
    // instead.
    val graph = remember(navController) {
        val backToHome: () -> Unit = {
            if (!navController.popBackStack()) navController.navigate("tv_home")
        }
        // ComposeLambdaDispatcher with selector 8 is cast to the NavGraphBuilder receiver type
        // that NavHost expects, which is why the function suppresses unchecked-cast warnings.
        ComposeLambdaDispatcher(navController, backToHome, 8) as NavGraphBuilder.() -> Unit
    }

    Row(Modifier.fillMaxSize().background(ThemeColors.background)) {
        // Any route outside tvSections hides the rail, so that screen fills the whole row.
        if (currentRoute == null || currentRoute in routes) {
            NavigationRail(
                modifier = Modifier.fillMaxHeight(),
                containerColor = ThemeColors.surface,
            ) {
                // Items follow tvSections order. An item is selected only when the current route
                // equals its route exactly.
                tvSections.forEach { section ->
                    NavigationRailItem(
                        selected = currentRoute == section.route,
                        onClick = {
                            // Reopening the shown section does nothing; sections keep their state.
                            if (currentRoute != section.route) {
                                navController.navigate(section.route) {
                                    // Pops back to the graph's start destination, which is
                                    // startRoute and not necessarily "tv_home", and saves the
                                    // state of the popped sections. The stack then holds the start
                                    // destination plus the chosen section.
                                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                    // launchSingleTop avoids a second copy of a section already on
                                    // top; restoreState brings back the state saved when that
                                    // section was popped.
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            }
                        },
                        icon = { Icon(section.icon, contentDescription = stringResource(sectionLabel(section.route))) },
                        colors = NavigationRailItemDefaults.colors(indicatorColor = ThemeColors.surfaceVariant),
                    )
                }
            }
        }
        Box(Modifier.fillMaxSize()) {
            // Text on the dark shell reads in the theme's on-background colour.
            CompositionLocalProvider(LocalContentColor provides ThemeColors.onBackground) {
                // builder is the remembered graph lambda, so recomposition hands NavHost the same
                // instance.
                NavHost(
                    navController = navController,
                    startDestination = startRoute,
                    modifier = Modifier.fillMaxSize(),
                    builder = graph,
                )
            }
        }
    }
}
