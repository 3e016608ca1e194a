package app.core

import androidx.navigation.NavController
import norrarix.ott.domain.model.Movie

/**
 * Opens the detail screen of [movie]. [kind] only tells apart the lists the click comes from
 * (0 rows, 2 grids); every kind opens the same route.
 */
class MovieClickAction(
    private val navController: NavController,
    private val movie: Movie,
    private val kind: Int = 0
) : () -> Unit {
    override fun invoke() {
        navController.navigate("movie_detail/${movie.id}")
    }
}
