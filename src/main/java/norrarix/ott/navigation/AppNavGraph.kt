package norrarix.ott.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.LiveTv
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import app.core.AppNavGraphContent
import app.core.BannerVisibility
import app.core.ItemSelectionValue
import app.core.NavRouteHolder
import app.core.SecurityChecker
import app.core.ThemeColors
import norrarix.ott.R
import norrarix.ott.data.datastore.AppProfileKeys

/** Bottom-bar tabs for the all-content profile. */
private val allContentTabs = listOf(
    NavRouteHolder("home", Icons.Outlined.Home),
    NavRouteHolder("movies", Icons.Outlined.Movie),
    NavRouteHolder("tv_shows", Icons.Outlined.Tv),
    NavRouteHolder("live_tv", Icons.Outlined.LiveTv),
    NavRouteHolder("profile", Icons.Outlined.Person),
)

/** Bottom-bar tabs for the live-TV-only profile. */
private val liveTvTabs = listOf(
    NavRouteHolder("live_tv", Icons.Outlined.LiveTv),
    NavRouteHolder("profile", Icons.Outlined.Person),
)

/** The name of a bottom-bar tab's route. */
private fun tabLabel(route: String): Int = when (route) {
    "home" -> R.string.nav_home
    "movies" -> R.string.screen_movies
    "tv_shows" -> R.string.screen_tv_shows
    "live_tv" -> R.string.nav_live_tv
    else -> R.string.profile_title
}

/**
 * The phone shell: the graph in a scaffold whose bottom bar shows the profile's tabs on the
 * top-level routes, with the security notice over it while a threat is being reported.
 */
@Composable
fun AppNavGraph(navController: NavHostController, viewModel: MainViewModel = hiltViewModel()) {
    val appProfile by viewModel.appProfile.collectAsState(initial = AppProfileKeys.ULTRA_PREMIUM)
    val tabs = remember(appProfile) {
        if (appProfile.equals(ItemSelectionValue.LIVE_TV.name, ignoreCase = true)) liveTvTabs else allContentTabs
    }
    val entry by navController.currentBackStackEntryAsState()
    val currentRoute = entry?.destination?.route
    val compromised by SecurityChecker.savedCompromised.collectAsState()
    val threatSummary = SecurityChecker.threatSummary.collectAsState()
    val showBar = !BannerVisibility.visible.value && tabs.any { it.route == currentRoute }

    Scaffold(
        containerColor = ThemeColors.background,
        bottomBar = {
            if (showBar) {
                NavigationBar(containerColor = ThemeColors.surface) {
                    tabs.forEach { tab ->
                        NavigationBarItem(
                            selected = currentRoute == tab.route,
                            onClick = {
                                // One copy of each tab: back to the start with state saved, then
                                // the tab's saved state restored.
                                if (currentRoute != tab.route) {
                                    navController.navigate(tab.route) {
                                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                        launchSingleTop = true
                                        restoreState = true
                                    }
                                }
                            },
                            icon = { Icon(tab.icon, contentDescription = stringResource(tabLabel(tab.route))) },
                            colors = NavigationBarItemDefaults.colors(indicatorColor = ThemeColors.surfaceVariant),
                        )
                    }
                }
            }
        },
        content = { padding -> AppNavGraphContent(navController, compromised, currentRoute.orEmpty(), threatSummary)(padding) },
    )
}
