/*
 * Declares every destination of the app's navigation graph on a NavGraphBuilder. invoke sends
 * every value of kind to phoneGraph. phoneGraph registers each route with its argument types, and
 * its screens navigate through the same captured controller. Arguments travel as path segments. A
 * missing Int argument becomes 0 and a missing String becomes empty. Each screen gets its view
 * model from hiltViewModel.
 */
package app.core

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import norrarix.ott.presentation.events.EventsScreen
import norrarix.ott.presentation.home.HomeScreen
import norrarix.ott.presentation.onboarding.OnboardingScreen
import norrarix.ott.presentation.seeall.SeeAllScreen
import norrarix.ott.presentation.splash.SplashScreen
import norrarix.ott.presentation.xtream.XtreamFormScreen
import norrarix.ott.presentation.xtream.XtreamModeScreen
import norrarix.ott.presentation.xtream.XtreamPlaylistsScreen

/**
 * Builds the phone graph (kind 0) on [navController]: the start-up routes (splash, update gate,
 * onboarding, auth), the top-level tabs, the lists, the detail screens and the players. Every route
 * the screens navigate to is declared here with its arguments.
 */
class NavHostLambda(
    private val navController: NavHostController,
    private val kind: Int,
) : (NavGraphBuilder) -> Unit {

    override fun invoke(builder: NavGraphBuilder) {
        when (kind) {
            else -> phoneGraph(builder)
        }
    }

    private fun phoneGraph(builder: NavGraphBuilder) {
        // Every destination lambda captures this controller and uses it for all of its navigation.
        val nav = navController
        // hiltViewModel() is scoped to the destination's back-stack entry, so popping the route
        // drops its view model.
        builder.composable("splash") { SplashScreen(nav, hiltViewModel()) }
        builder.composable("update") {
            val context = LocalContext.current
            // The second argument is true when the device reports itself as either a television or
            // a leanback device.
            UpdateScreen(nav, ContextPermissions.isTelevision(context) || ContextPermissions.isLeanbackDevice(context))
        }
        builder.composable("onboarding") { OnboardingScreen(nav, hiltViewModel()) }
        // Sign-in has no account server here: the route passes straight on to home.
        builder.composable("auth") {
            LaunchedEffect(Unit) {
                // Popping auth inclusively keeps Back from home from landing here again and
                // rerunning this redirect.
                nav.navigate("home") { popUpTo("auth") { inclusive = true } }
            }
        }

        builder.composable("home") { HomeScreen(nav, hiltViewModel()) }
        builder.composable("movies") { MoviesScreen(nav, hiltViewModel()) }
        builder.composable("tv_shows") { TvShowsScreen(nav, hiltViewModel()) }
        builder.composable("live_tv") { LiveTvScreen(nav, hiltViewModel()) }
        builder.composable("search") { SearchScreen(nav, hiltViewModel()) }
        builder.composable("favorites") { FavoritesScreen(nav, hiltViewModel()) }
        builder.composable("profile") { ProfileScreen(nav, hiltViewModel()) }
        builder.composable("settings") { SettingsScreen(nav, hiltViewModel()) }
        builder.composable("downloads") { DownloadsScreen(nav, hiltViewModel()) }
        // The app's notifications are match reminders; they open the sports events.
        builder.composable(Screen.Notifications.route) { EventsScreen() }

        builder.composable("xtream_mode") { XtreamModeScreen(nav, hiltViewModel()) }
        builder.composable("xtream_playlists") { XtreamPlaylistsScreen(nav, hiltViewModel()) }
        // kind is a required segment; orEmpty turns a missing value into an empty string rather
        // than null.
        builder.composable(
            "xtream_form/{kind}",
            arguments = listOf(navArgument("kind") { type = NavType.StringType }),
        ) { entry ->
            XtreamFormScreen(entry.arguments?.getString("kind").orEmpty(), nav, hiltViewModel())
        }

        // SeeAllViewModel reads "category" and "mediaType" from the entry's saved state.
        builder.composable(
            "see_all/{category}/{mediaType}",
            arguments = listOf(
                navArgument("category") { type = NavType.StringType },
                navArgument("mediaType") { type = NavType.StringType },
            ),
        ) { SeeAllScreen(nav, hiltViewModel()) }
        // This route has no placeholders, so both arguments come only from their defaults:
        // category "trending" and mediaType "movie". SeeAllViewModel reads them just like the
        // see_all path values.
        builder.composable(
            "trending",
            arguments = listOf(
                navArgument("category") { type = NavType.StringType; defaultValue = "trending" },
                navArgument("mediaType") { type = NavType.StringType; defaultValue = "movie" },
            ),
        ) { SeeAllScreen(nav, hiltViewModel()) }
        // The same screen, preset to top-rated TV, at Screen.Category.route followed by
        // "/top_rated".
        builder.composable(
            "${Screen.Category.route}/top_rated",
            arguments = listOf(
                navArgument("category") { type = NavType.StringType; defaultValue = "top_rated" },
                navArgument("mediaType") { type = NavType.StringType; defaultValue = "tv" },
            ),
        ) { SeeAllScreen(nav, hiltViewModel()) }

        // getInt returns 0 for an absent key, and ?: 0 covers a null bundle, so the screen always
        // gets an Int id.
        builder.composable(
            "movie_detail/{movieId}",
            arguments = listOf(navArgument("movieId") { type = NavType.IntType }),
        ) { entry -> MovieDetailScreen(entry.arguments?.getInt("movieId") ?: 0, nav, hiltViewModel()) }
        builder.composable(
            "tv_detail/{tvId}",
            arguments = listOf(navArgument("tvId") { type = NavType.IntType }),
        ) { entry -> TvDetailScreen(entry.arguments?.getInt("tvId") ?: 0, nav, hiltViewModel()) }

        // "player/anime/..." has two fixed segments, so it wins over the general pattern.
        builder.composable(
            "player/anime/{id}/{title}",
            arguments = listOf(
                navArgument("id") { type = NavType.IntType },
                navArgument("title") { type = NavType.StringType },
            ),
        ) { entry ->
            PlayerScreen(nav, "anime", entry.arguments?.getInt("id") ?: 0, entry.arguments?.getString("title").orEmpty())
        }
        // Each value is one path segment, so a title with a "/" in it would not match unless the
        // caller encodes it. For example, player/tv/42/Pilot gives mediaType "tv", mediaId 42 and
        // title "Pilot".
        builder.composable(
            "player/{mediaType}/{mediaId}/{title}",
            arguments = listOf(
                navArgument("mediaType") { type = NavType.StringType },
                navArgument("mediaId") { type = NavType.IntType },
                navArgument("title") { type = NavType.StringType },
            ),
        ) { entry ->
            PlayerScreen(
                nav,
                entry.arguments?.getString("mediaType").orEmpty(),
                entry.arguments?.getInt("mediaId") ?: 0,
                entry.arguments?.getString("title").orEmpty(),
            )
        }
    }
}
