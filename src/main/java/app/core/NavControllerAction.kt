package app.core

import androidx.navigation.NavController
import norrarix.ott.domain.model.Movie
import norrarix.ott.domain.model.TvShow

/**
 * Click handler of the home rows: opens the detail screen of the clicked Movie or TvShow; other
 * values are ignored. [kind] only tells apart the rows it is built for.
 */
class NavControllerAction(
    private val navController: NavController,
    private val kind: Int
) : (Any?) -> Unit {
    override fun invoke(item: Any?) {
        when (item) {
            is Movie -> navController.navigate("movie_detail/${item.id}")
            is TvShow -> navController.navigate("tv_detail/${item.id}")
        }
    }
}
