/*
 * Phone movies screen: sort tabs, genre chips and a grid of movies, fed by the paging flows of
 * MoviesViewModel. A chosen genre shows the view model's discover list; with no genre the tab picks
 * the list. A failed first load while offline shows the retry view instead of the grid.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import norrarix.ott.R
import norrarix.ott.presentation.movies.MoviesViewModel

@Composable
fun MoviesScreen(navController: NavController, viewModel: MoviesViewModel) {
    // Both are StateFlows read as Compose state, so any change recomposes the chips and the choice
    // of list.
    val genres by viewModel.genres.collectAsState()
    val selectedGenre by viewModel.selectedGenre.collectAsState()
    // All four paging lists are collected on every composition, whichever one is shown, so
    // switching tab or genre shows each list's kept pages instead of restarting it.
    val popular = viewModel.popularMovies.collectAsLazyPagingItems()
    val topRated = viewModel.topRatedMovies.collectAsLazyPagingItems()
    val trending = viewModel.trendingMovies.collectAsLazyPagingItems()
    val discovered = viewModel.movies.collectAsLazyPagingItems()
    // This is plain remember, so the tab goes back to 0 (Popular) whenever this destination is
    // recreated, such as after a configuration change.
    var selectedTab by remember { mutableStateOf(0) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.screen_movies),
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.ExtraBold
            )
            // The spacer takes the free width and pushes the search button to the right end.
            Spacer(modifier = Modifier.weight(1f))
            IconButton(onClick = { navController.navigate("search") }, modifier = Modifier.size(30.dp)) {
                Icon(ImageVector.vectorResource(R.drawable.ic_search), stringResource(R.string.action_search), modifier = Modifier.fillMaxSize(), tint = MaterialTheme.colorScheme.onBackground)
            }
        }

        // List order is the tab index used below: 0 popular, 1 top rated, 2 trending.
        val tabs = listOf(
            stringResource(R.string.tab_popular),
            stringResource(R.string.tab_top_rated),
            stringResource(R.string.section_trending_today)
        )
        ScrollableTabRow(
            selectedTabIndex = selectedTab, containerColor = MaterialTheme.colorScheme.background,
            edgePadding = 16.dp
        ) {
            tabs.forEachIndexed { index, name ->
                // Picking a tab drops the genre, so the tab's own list shows.
                Tab(selected = selectedTab == index, onClick = { selectedTab = index; viewModel.selectGenre(null) },
                    text = { Text(name, fontWeight = if (selectedTab == index) FontWeight.Bold else FontWeight.Normal) })
            }
        }

        // When no genres are loaded, whether the list is empty or the load failed, the whole chip
        // row is left out.
        if (genres.isNotEmpty()) {
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The All chip is selected exactly when no genre is chosen.
                item { FilterChip(selected = selectedGenre == null, onClick = { viewModel.selectGenre(null) }, label = { Text(stringResource(R.string.filter_all)) }) }
                // Chips are matched by genre id. Choosing one sets the view model's genre, which
                // switches the grid to the discover list.
                items(genres) { genre ->
                    FilterChip(
                        selected = selectedGenre == genre.id,
                        onClick = { viewModel.selectGenre(genre.id) },
                        label = { Text(genre.name) }
                    )
                }
            }
        }

        // A genre always wins over the tab. For example, tab 1 with genre 28 shows discovered, and
        // clearing the genre goes back to topRated. Any index other than 0 or 1 falls to trending.
        val items = if (selectedGenre != null) discovered else when (selectedTab) {
            0 -> popular; 1 -> topRated; else -> trending
        }
        val context = LocalContext.current
        // The retry view appears only when the first load or a reload failed and the device
        // reports no network. A failure while online, or a failure on a later page, still shows
        // the grid.
        if (items.loadState.refresh is LoadState.Error && !CommonUtils.isNetworkAvailable(context)) {
            // Retry reloads only the list that is currently chosen.
            HomeLoadingIndicator(modifier = Modifier.fillMaxSize(), onRetry = { items.retry() })
        } else {
            // Three fixed columns; the 80 dp bottom padding leaves scroll room below the last row.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 80.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // A null entry is an item not loaded yet, so its cell stays empty. Reading entries
                // by index also asks the pager for more pages as the grid scrolls.
                items(items.itemCount) { index ->
                    items[index]?.let { movie ->
                        MediaCard(movie.posterPath, movie.title, movie.voteAverage, onClick = MovieClickAction(navController, movie, 2))
                    }
                }
            }
        }
    }
}
