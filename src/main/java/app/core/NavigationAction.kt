/*
 * Maps the integer code fixed at construction to one navigation step on the given NavController,
 * run each time the instance is invoked as a no-argument callback. Several codes share a route,
 * such as search, settings or xtream_playlists, and any code outside 0 to 27 falls back to
 * navigating up.
 */
package app.core

import androidx.navigation.NavController

class NavigationAction(
    private val navController: NavController,
    private val destinationId: Int
) : () -> Unit {
    override fun invoke() {
        when (destinationId) {
            // Codes 0, 1, 2, 19, 20 and 23 only pop back, exactly as the else branch does.
            0 -> navController.navigateUp()
            1 -> navController.navigateUp()
            2 -> navController.navigateUp()
            3 -> navController.navigate("search")
            // Codes 4 to 11 reach the see_all route and differ only in its two following path
            // segments.
            4 -> navController.navigate("see_all/top_rated/movie")
            5 -> navController.navigate("see_all/top_rated/tv")
            6 -> navController.navigate("see_all/turkish_drama/tv")
            7 -> navController.navigate("see_all/korean_drama/tv")
            8 -> navController.navigate("see_all/documentaries/movie")
            9 -> navController.navigate("see_all/trending/movie")
            10 -> navController.navigate("see_all/popular/movie")
            11 -> navController.navigate("see_all/popular/tv")
            12 -> navController.navigate("search")
            13 -> navController.navigate("settings")
            14 -> navController.navigate("favorites")
            15 -> navController.navigate("downloads")
            16 -> navController.navigate("settings")
            17 -> navController.navigate("xtream_mode")
            18 -> navController.navigate("xtream_playlists")
            19 -> navController.navigateUp()
            20 -> navController.navigateUp()
            // popUpTo home with inclusive set removes the existing home entry before adding the
            // new one, so the back stack holds a single fresh home rather than a duplicate.
            21 -> navController.navigate("home") {
                popUpTo("home") { inclusive = true }
            }
            22 -> navController.navigate("search")
            23 -> navController.navigateUp()
            24 -> navController.navigate("xtream_form/code")
            25 -> navController.navigate("xtream_form/mac")
            26 -> navController.navigate("xtream_form/m3u")
            27 -> navController.navigate("xtream_playlists")
            else -> navController.navigateUp()
        }
    }
}
