/*
 * A callable action that opens the detail screen for a saved favorite.
 */
package app.core

import androidx.navigation.NavController
import norrarix.ott.data.local.entity.FavoriteEntity

class OpenFavoriteAction(
    private val favorite: FavoriteEntity,
    private val navController: NavController
) : () -> Unit {
	override fun invoke() {
        // Only the exact string "MOVIE" goes to the movie screen; any other media type, including
        // null or a different case, opens the TV route.
        val navRoute = if (favorite.mediaType == "MOVIE") {
            // فتح شاشة تفاصيل الفيلم
            "movie_detail/${favorite.mediaId}"
        } else {
            "tv_detail/${favorite.mediaId}"
        }
        navController.navigate(navRoute)
    }
}
