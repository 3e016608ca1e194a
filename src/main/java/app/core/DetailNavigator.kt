/*
 * A collector that turns each player navigation event into a move to the matching detail route.
 */
package app.core

import androidx.navigation.NavController
import kotlinx.coroutines.flow.FlowCollector

// جامع يوجّه إلى شاشة التفاصيل المناسبة (فيلم/مسلسل)
class DetailNavigator(private val navController: NavController) : FlowCollector<PlayerNavEvent> {
    override suspend fun emit(value: PlayerNavEvent) {
        // Only the exact lowercase "tv" selects the TV screen; every other value falls through to
        // the movie route.
        val route = if (value.mediaType == "tv") "tv_detail/${value.mediaId}" else "movie_detail/${value.mediaId}"
        navController.navigate(route)
    }
}
