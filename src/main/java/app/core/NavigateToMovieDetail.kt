/*
 * Click action that opens a movie's detail route, formatted from its id and "tv_movie_detail/".
 */
package app.core

import androidx.navigation.NavController

import norrarix.ott.domain.model.Movie

class NavigateToMovieDetail(private val navController: NavController, private val movie: Movie) : () -> Unit {
    override fun invoke() {
        navController.navigate("tv_movie_detail/${movie.id}")
    }
}
