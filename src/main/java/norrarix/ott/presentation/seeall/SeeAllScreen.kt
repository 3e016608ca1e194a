/*
 * The full, paged list of one home section ("see_all/{category}/{mediaType}"), as a grid of
 * posters under the view model's title. A card opens its detail screen.
 */
package norrarix.ott.presentation.seeall

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import app.core.CommonUtils
import app.core.HomeLoadingIndicator
import app.core.MediaCard
import norrarix.ott.R

/**
 * isMovie decides which single paged flow is collected; the other list stays null, and every later
 * step checks for null rather than the media type.
 */
@Composable
fun SeeAllScreen(navController: NavController, viewModel: SeeAllViewModel = hiltViewModel()) {
    // Only the list of the screen's media type is collected, so only it is requested.
    val movies = if (viewModel.isMovie) viewModel.movies.collectAsLazyPagingItems() else null
    val shows = if (viewModel.isMovie) null else viewModel.tvShows.collectAsLazyPagingItems()
    // Whichever list exists supplies the refresh state; when movies is collected its refresh wins,
    // otherwise the shows' refresh is used.
    val refresh = movies?.loadState?.refresh ?: shows?.loadState?.refresh
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // navigateUp returns to the screen that opened this list.
            IconButton(onClick = { navController.navigateUp() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back))
            }
            // Clipped to one line with an ellipsis, so a long section title keeps the header row
            // one line high.
            Text(
                text = viewModel.screenTitle,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        // The retry screen replaces the grid only when the first load failed and the device is
        // offline; an error while online still shows the grid, which may then be empty.
        if (refresh is LoadState.Error && !CommonUtils.isNetworkAvailable(context)) {
            // Retry is sent to both lists, but the safe call skips the null one, so only the
            // collected list reloads.
            HomeLoadingIndicator(modifier = Modifier.fillMaxSize(), onRetry = { movies?.retry(); shows?.retry() })
        } else {
            // Three fixed columns, with 80 dp of extra space after the last row.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 80.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                if (movies != null) {
                    // One slot per loaded count; reading movies[index] is what lets paging fetch
                    // further pages, and a null item renders nothing.
                    items(movies.itemCount) { index ->
                        movies[index]?.let { movie ->
                            MediaCard(movie.posterPath, movie.title, movie.voteAverage, onClick = { navController.navigate("movie_detail/${movie.id}") })
                        }
                    }
                }
                if (shows != null) {
                    // The same for shows, which open tv_detail with the show's id and use name as
                    // the card title.
                    items(shows.itemCount) { index ->
                        shows[index]?.let { show ->
                            MediaCard(show.posterPath, show.name, show.voteAverage, onClick = { navController.navigate("tv_detail/${show.id}") })
                        }
                    }
                }
            }
        }
    }
}
