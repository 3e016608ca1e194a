/*
 * The TV (D-pad) browse destinations of the TV nav graph: "tv_home" (rows of the home lists),
 * "tv_movies" and "tv_shows" (genre chips over a poster grid). Cards are focusable posters; the
 * first card takes focus when a screen opens, and a click opens the TV detail route.
 */
package app.core

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import norrarix.ott.R
import norrarix.ott.domain.model.Genre
import norrarix.ott.domain.model.Movie
import norrarix.ott.domain.model.TvShow
import norrarix.ott.presentation.home.HomeViewModel
import norrarix.ott.presentation.tv.TvGridViewModel

/** "tv_home": one focusable row per home list. */
class HomeScreenContent(private val navController: NavHostController) :
    @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    /**
     * Each of the six home lists is collected as paging items, and all six rows come from this
     * screen's one view model.
     */
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val viewModel: HomeViewModel = hiltViewModel()
        val popularMovies = viewModel.popularMovies.collectAsLazyPagingItems()
        val topRatedMovies = viewModel.topRatedMovies.collectAsLazyPagingItems()
        val popularTv = viewModel.popularTv.collectAsLazyPagingItems()
        val topRatedTv = viewModel.topRatedTv.collectAsLazyPagingItems()
        val turkishDrama = viewModel.turkishDrama.collectAsLazyPagingItems()
        val koreanDrama = viewModel.koreanDrama.collectAsLazyPagingItems()
        // Keyed on a boolean, the effect reruns only when popular movies flip between empty and
        // non-empty, so counts of 0, 20 and 40 give one focus request, not three. runCatching
        // keeps a failed request, such as one made before the card is attached, from crashing the
        // effect.
        val firstCard = remember { FocusRequester() }
        LaunchedEffect(popularMovies.itemCount > 0) {
            if (popularMovies.itemCount > 0) runCatching { firstCard.requestFocus() }
        }

        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            contentPadding = PaddingValues(vertical = 16.dp)
        ) {
            // Only the popular-movies row gets the focus requester. The other movie row passes
            // null and show rows take none, so one card at most holds it.
            item { TvMovieRow(stringResource(R.string.section_popular_movies), popularMovies, navController, firstCard) }
            item { TvMovieRow(stringResource(R.string.section_top_rated_movies), topRatedMovies, navController, null) }
            item { TvShowRow(stringResource(R.string.section_popular_tv_shows), popularTv, navController) }
            item { TvShowRow(stringResource(R.string.section_top_rated_tv), topRatedTv, navController) }
            item { TvShowRow(stringResource(R.string.section_turkish_drama), turkishDrama, navController) }
            item { TvShowRow(stringResource(R.string.section_korean_drama), koreanDrama, navController) }
        }
    }
}

/** "tv_movies": movie genres over a grid of the movies of the chosen genre (popular for none). */
class MoviesScreenContent(private val navController: NavHostController) :
    @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Selection and paging data live in the view model, so after onSelect writes a genre, the
        // new choice is read back through collectAsState.
        val viewModel: TvGridViewModel = hiltViewModel()
        val genres by viewModel.movieGenres.collectAsState()
        val selected by viewModel.selectedMovieGenre.collectAsState()
        val movies = viewModel.discoveredMovies.collectAsLazyPagingItems()
        // Slots whose page has not loaded yet are null and draw nothing. Reading movies[index] is
        // also what lets the paging items fetch further pages.
        TvGenreGrid(stringResource(R.string.screen_movies), genres, selected, { viewModel.selectedMovieGenre.value = it }, movies.itemCount) { index, focus ->
            movies[index]?.let { movie ->
                MediaCard.PosterCard(movie.posterPath, movie.title, movie.voteAverage, false, focus) {
                    // A movie id of 550 navigates to "tv_movie_detail/550".
                    navController.navigate("tv_movie_detail/${movie.id}")
                }
            }
        }
    }
}

/** "tv_shows": TV genres over a grid of the shows of the chosen genre (popular for none). */
class ShowsScreenContent(private val navController: NavHostController) :
    @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val viewModel: TvGridViewModel = hiltViewModel()
        val genres by viewModel.tvGenres.collectAsState()
        val selected by viewModel.selectedTvGenre.collectAsState()
        val shows = viewModel.discoveredTv.collectAsLazyPagingItems()
        // This is the same wiring as the movies grid, but it uses the TV genre list, the TV
        // selection and the TV paging flow.
        TvGenreGrid(stringResource(R.string.screen_tv_shows), genres, selected, { viewModel.selectedTvGenre.value = it }, shows.itemCount) { index, focus ->
            shows[index]?.let { show ->
                MediaCard.PosterCard(show.posterPath, show.name, show.voteAverage, true, focus) {
                    // Shows open "tv_tv_detail/<id>", a route separate from the movie detail.
                    navController.navigate("tv_tv_detail/${show.id}")
                }
            }
        }
    }
}

/**
 * The 24dp horizontal padding matches the rows' content padding, so a title lines up with the
 * first card under it.
 */
@Composable
private fun TvRowTitle(title: String) {
    Text(
        text = title,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp)
    )
}

@Composable
private fun TvMovieRow(title: String, items: LazyPagingItems<Movie>, navController: NavHostController, firstCard: FocusRequester?) {
    // Bottom padding separates one row from the next in the home column.
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp)) {
        TvRowTitle(title)
        LazyRow(contentPadding = PaddingValues(horizontal = 24.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Items are driven by the paging count rather than a list, so a row widens as pages
            // arrive.
            items(items.itemCount) { index ->
                items[index]?.let { movie ->
                    MediaCard.PosterCard(movie.posterPath, movie.title, movie.voteAverage, false, if (index == 0) firstCard else null) {
                        navController.navigate("tv_movie_detail/${movie.id}")
                    }
                }
            }
        }
    }
}

@Composable
private fun TvShowRow(title: String, items: LazyPagingItems<TvShow>, navController: NavHostController) {
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp)) {
        TvRowTitle(title)
        LazyRow(contentPadding = PaddingValues(horizontal = 24.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            items(items.itemCount) { index ->
                items[index]?.let { show ->
                    MediaCard.PosterCard(show.posterPath, show.name, show.voteAverage, true, null) {
                        navController.navigate("tv_tv_detail/${show.id}")
                    }
                }
            }
        }
    }
}

/** Genre chips ("all" first) over a grid of [count] cards; the first card gets [FocusRequester]. */
@Composable
private fun TvGenreGrid(
    title: String,
    genres: List<Genre>,
    selected: Int?,
    onSelect: (Int?) -> Unit,
    count: Int,
    card: @Composable (Int, FocusRequester?) -> Unit
) {
    // The requester is remembered per grid, so the same one stays bound to the first card across
    // recompositions.
    val firstCard = remember { FocusRequester() }
    // The effect fires when count turns from zero to positive, including each later return from
    // zero. runCatching absorbs a request made before the card is attached.
    LaunchedEffect(count > 0) {
        if (count > 0) runCatching { firstCard.requestFocus() }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        TvRowTitle(title)
        // With no genres there are no chips at all, not even "all".
        if (genres.isNotEmpty()) {
            LazyRow(contentPadding = PaddingValues(horizontal = 24.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The "all" chip stands for a null selection and is highlighted whenever no genre
                // id is chosen.
                item { FilterChip(selected = selected == null, onClick = { onSelect(null) }, label = { Text(stringResource(R.string.filter_all)) }) }
                // Genre chips compare by id, so the chip whose id equals selected is the one
                // highlighted.
                items(genres) { genre ->
                    FilterChip(selected = selected == genre.id, onClick = { onSelect(genre.id) }, label = { Text(genre.name) })
                }
            }
        }
        // Adaptive(140dp) fits as many columns as it can. On a 960dp width, 912dp remain after the
        // 24dp sides, and with 12dp gaps (912 + 12) / (140 + 12) gives 6 columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(140.dp),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 24.dp, top = 8.dp, end = 24.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Only index 0 is given firstCard, and the card lambda decides whether to attach it.
            items(count) { index -> card(index, if (index == 0) firstCard else null) }
        }
    }
}
