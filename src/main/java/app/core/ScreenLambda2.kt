package app.core

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import norrarix.ott.presentation.tv.xtream.TvXtreamScreen

/**
 * The TV graph's destinations that need the nav controller; [kind] picks the screen:
 * 21 show detail, 22 player, 23 Xtream playlists, 24 search, 25 favorites, 26 movie detail.
 */
class ScreenLambda2(
    private val navController: NavHostController,
    private val kind: Int,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val nav = navController
        val args = entry.arguments
        when (kind) {
            21 -> TvDetailScreen(args?.getInt("tvId") ?: 0, nav, hiltViewModel())
            22 -> TvPlayerScreen(
                nav,
                args?.getString("mediaType").orEmpty(),
                args?.getInt("mediaId") ?: 0,
                args?.getString("title").orEmpty(),
            )
            23 -> TvXtreamScreen(nav, hiltViewModel())
            24 -> TvSearchScreen(nav, hiltViewModel())
            25 -> TvFavoritesScreen(nav, hiltViewModel())
            else -> MovieDetailScreen(args?.getInt("movieId") ?: 0, nav, hiltViewModel())
        }
    }
}
