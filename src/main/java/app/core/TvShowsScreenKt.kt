/*
 * Shows a browsable grid of TV shows with sort tabs, genre chips and a search button, all fed by
 * paging flows from the view model. Each of the five paging flows is collected up front, and two
 * pieces of local state, the selected tab and the selected genre, decide which one fills the grid.
 * Tab and chip clicks update that state and also call updateTv on the view model. When a refresh
 * fails and the network check returns false, the grid is replaced by a retry indicator.
 */
@file:JvmName("TvShowsScreenKt")
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.compose.runtime.collectAsState
import norrarix.ott.R
import norrarix.ott.presentation.tvshows.TvShowsViewModel

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun TvShowsScreen(navController: NavController, model: TvShowsViewModel) {
    val genres by model.genres.collectAsState()
    val popular = model.popularTv.collectAsLazyPagingItems()
    val topRated = model.topRatedTv.collectAsLazyPagingItems()
    val airingToday = model.airingToday.collectAsLazyPagingItems()
    val onTheAir = model.onTheAir.collectAsLazyPagingItems()
    val allItems = model.tvShows.collectAsLazyPagingItems()
    // Both selections live in remember, so they survive recomposition but reset to null and 0 when
    // the screen leaves composition.
    var selectedGenre by remember { mutableStateOf<Int?>(null) }
    var selectedTab by remember { mutableStateOf(0) }
    // This requester is attached only to the grid below, so it has a target only while the grid
    // branch is composed.
    val focusRequester = remember { FocusRequester() }

    // The Unit key makes this run once, on first composition, not after each tab or genre change.
    LaunchedEffect(Unit) {
        runCatching { focusRequester.requestFocus() }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .focusGroup()
            .focusRestorer(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.screen_tv_shows),
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.ExtraBold
            )
            // The weighted spacer takes the leftover width, pushing the search button to the right
            // edge.
            Spacer(modifier = Modifier.weight(1f))
            IconButton(onClick = { navController.navigate("search") }, modifier = Modifier.size(30.dp)) {
                Icon(ImageVector.vectorResource(R.drawable.ic_search), null, modifier = Modifier.fillMaxSize(), tint = MaterialTheme.colorScheme.onBackground)
            }
        }

        // Each pair is a tab label and the sort string passed to updateTv on click; three of the
        // four tabs pass the same popularity sort.
        val tabs = listOf(
            stringResource(R.string.tab_popular) to "popularity.desc",
            stringResource(R.string.tab_top_rated) to "vote_average.desc",
            stringResource(R.string.tab_airing_today) to "popularity.desc",
            stringResource(R.string.tab_on_the_air) to "popularity.desc"
        )
        ScrollableTabRow(
            selectedTabIndex = selectedTab, containerColor = MaterialTheme.colorScheme.background,
            contentColor = ThemeColors.tabContent, edgePadding = 16.dp
        ) {
            // Destructuring splits each pair into name and sort; the bold weight follows
            // selectedTab, so only the current tab's label is bold.
            tabs.forEachIndexed { index, (name, sort) ->
                Tab(selected = selectedTab == index, onClick = { selectedTab = index; model.updateTv(sort, genreId = selectedGenre) },
                    text = { Text(name, fontWeight = if (selectedTab == index) FontWeight.Bold else FontWeight.Normal) })
            }
        }

        // The chip row is omitted entirely until at least one genre has arrived, so an empty genre
        // list shows no "All" chip.
        if (genres.isNotEmpty()) {
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The "All" chip is selected exactly when no genre is chosen; clicking it clears
                // the genre and requests the default popularity sort without a genre id.
                item { FilterChip(selected = selectedGenre == null, onClick = { selectedGenre = null; model.updateTv("popularity.desc") }, label = { Text(stringResource(R.string.tab_all)) }) }
                items(genres) { genre -> FilterChip(selected = selectedGenre == genre.id, onClick = { selectedGenre = genre.id; model.updateTv("popularity.desc", genreId = genre.id) }, label = { Text(genre.name) }) }
            }
        }

        // A chosen genre takes priority over the tab: while selectedGenre is non-null the grid
        // shows allItems whatever tab is highlighted. With no genre, selectedTab 3 or any index
        // above 2 maps to onTheAir.
        val items = if (selectedGenre != null) allItems else when (selectedTab) {
            0 -> popular; 1 -> topRated; 2 -> airingToday; else -> onTheAir
        }
        val context = LocalContext.current

        // Both conditions must hold: a refresh error while the network check returns true still
        // shows the grid, with whatever items it already has.
        if (items.loadState.refresh is LoadState.Error && !CommonUtils.isNetworkAvailable(context)) {
            HomeLoadingIndicator(modifier = Modifier.fillMaxSize(), onRetry = { items.retry() })
        } else {
            // Three fixed columns; the 80dp bottom padding lets the last row scroll clear of
            // anything drawn over the bottom edge.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier
                    .fillMaxSize()
                    .focusRequester(focusRequester)
                    .focusGroup()
                    .focusRestorer(),
                contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 80.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Reading items[index] is what prompts the paging items to load nearby pages; a
                // null entry, such as a not-yet-loaded slot, produces no card for that cell.
                items(items.itemCount) { index -> items[index]?.let { MediaCard(it.posterPath, it.name, it.voteAverage, onClick = { navController.navigate("tv_detail/${it.id}") }) } }
            }
        }
    }
}
