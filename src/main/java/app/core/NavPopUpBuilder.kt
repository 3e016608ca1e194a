package app.core

import androidx.navigation.NavController

/**
 * Opens the detail screen of a related title by its id: kind 10 a movie, kind 15 a show. On the TV
 * graph (the one holding "tv_home") the TV detail routes are used.
 */
class NavPopUpBuilder(
    private val navController: NavController,
    private val kind: Int,
) : (Int) -> Unit {
    override fun invoke(id: Int) {
        val prefix = if (navController.graph.findNode("tv_home") != null) "tv_" else ""
        val route = if (kind == 15) "tv_detail/$id" else "movie_detail/$id"
        navController.navigate(prefix + route)
    }
}
