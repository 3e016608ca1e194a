/*
 * Click handler that navigates to a TV show's detail route, built from the show's id.
 */
package app.core

import androidx.navigation.NavController
import norrarix.ott.domain.model.TvShow

/** Opens the detail screen of [show]. */
class ShowClickAction(
    private val navController: NavController,
    private val show: TvShow
) : () -> Unit {
    override fun invoke() {
        navController.navigate("tv_detail/${show.id}")
    }
}
