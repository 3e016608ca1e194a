/*
 * Phone search: a search bar, the search history while the query is blank, and a grid of the
 * matching movies and shows while it is not. Results come from SearchViewModel's paging flows; a
 * submitted query, or a result opened, is added to the history.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import norrarix.ott.R
import norrarix.ott.domain.model.Movie
import norrarix.ott.domain.model.TvShow
import norrarix.ott.presentation.search.SearchViewModel

/**
 * Collects the view model's state, then shows either the history or the results below the search
 * bar.
 */
@Composable
fun SearchScreen(navController: NavController, viewModel: SearchViewModel) {
    // The query drives both the field's text and which body is shown. Because it is collected as
    // state, each change recomposes the screen.
    val query by viewModel.query.collectAsState()
    val history by viewModel.searchHistory.collectAsState()
    // Both paging flows are collected on every pass, not only while the results grid is shown.
    val movies = viewModel.searchResults.collectAsLazyPagingItems()
    val shows = viewModel.tvSearchResults.collectAsLazyPagingItems()
    // Remembered so that the same requester survives recomposition and stays attached to the field
    // in phoneSearchBar.
    val focusRequester = remember { FocusRequester() }

    // The field takes focus once, when the screen opens.
    LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
    ) {
        // The back arrow and the search field share one row.
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(start = 4.dp, end = 16.dp, top = 8.dp)) {
            IconButton(onClick = { navController.navigateUp() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back))
            }
            // The arguments are positional: change, clear, submit, then focus. Submit passes the
            // trimmed query, so "  cat " is recorded as "cat".
            phoneSearchBar(
                query,
                { viewModel.updateQuery(it) },
                { viewModel.clearQuery() },
                { viewModel.addToHistory(query.trim()) },
                focusRequester
            )
        }

        // A query of only spaces counts as blank, so the history is shown instead of results.
        if (query.isBlank()) {
            // Picking an entry sets it as the query. The query is then non-blank, so the next
            // recomposition shows the results grid.
            SearchHistoryList(
                history = history,
                onPick = { viewModel.updateQuery(it) },
                onRemove = { viewModel.removeFromHistory(it) },
                onClearAll = { viewModel.clearHistory() }
            )
        } else {
            // Each result click records the current query before navigating. The search is saved
            // even if the keyboard's search key was never pressed.
            phoneAnimeResultsGrid(
                movies,
                shows,
                query,
                { movie: Movie ->
                    viewModel.addToHistory(query.trim())
                    // The movie id goes into the route as a path segment.
                    navController.navigate("movie_detail/${movie.id}")
                },
                { show: TvShow ->
                    viewModel.addToHistory(query.trim())
                    // Shows use the tv_detail route with the show id, kept apart from movies.
                    navController.navigate("tv_detail/${show.id}")
                }
            )
        }
    }
}

/** The query field: a clear button while it holds text; the keyboard's search key submits. */
@Composable
fun phoneSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    onClear: () -> Unit,
    onSearch: () -> Unit,
    focusRequester: FocusRequester
) {
    // This can be null when no software keyboard controller is available, hence the safe call when
    // hiding.
    val keyboard = LocalSoftwareKeyboardController.current
    // singleLine together with ImeAction.Search gives the keyboard a search key instead of a
    // newline.
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        singleLine = true,
        placeholder = { Text(stringResource(R.string.search_hint)) },
        leadingIcon = { Icon(ImageVector.vectorResource(R.drawable.ic_search), contentDescription = null) },
        trailingIcon = {
            if (query.isNotEmpty()) {
                // The clear button exists only while the field holds text.
                IconButton(onClick = onClear) { Icon(Icons.Filled.Clear, contentDescription = stringResource(R.string.cd_clear)) }
            }
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { keyboard?.hide(); onSearch() }),
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(focusRequester)
    )
}

/**
 * The results grid: the matching movies first, then the matching shows. Nothing is drawn for a
 * blank [query].
 */
@Composable
fun phoneAnimeResultsGrid(
    movies: LazyPagingItems<Movie>,
    shows: LazyPagingItems<TvShow>,
    query: String,
    onMovieClick: (Movie) -> Unit,
    onShowClick: (TvShow) -> Unit
) {
    // Repeats the caller's blank check, so this composable draws nothing for a blank query on its
    // own.
    if (query.isBlank()) return
    // "No results" shows only when both lists are empty and both refreshes have finished. While
    // either list is still loading or has failed, control falls through to an empty grid.
    if (movies.itemCount == 0 && shows.itemCount == 0 &&
        movies.loadState.refresh is LoadState.NotLoading && shows.loadState.refresh is LoadState.NotLoading
    ) {
        Text(
            text = stringResource(R.string.search_no_results),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(24.dp)
        )
        // Returning here keeps the grid out of the layout while the message shows.
        return
    }
    // The grid has three fixed columns. The 80 dp bottom padding leaves room below the last row.
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 80.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Movies fill the grid first and shows follow in the same grid. With 4 movies and 3
        // columns, the first show starts in the second row's middle cell. Reading movies[index]
        // lets paging load more near the end. A null slot still takes a cell but draws nothing.
        items(movies.itemCount) { index ->
            movies[index]?.let { movie ->
                MediaCard(movie.posterPath, movie.title, movie.voteAverage, onClick = { onMovieClick(movie) })
            }
        }
        // Shows come after every loaded movie, so they move further down as more movie pages
        // arrive.
        items(shows.itemCount) { index ->
            shows[index]?.let { show ->
                MediaCard(show.posterPath, show.name, show.voteAverage, onClick = { onShowClick(show) })
            }
        }
    }
}

/** Past queries, newest first; a tap searches again, the cross removes one, the header button all. */
@Composable
private fun SearchHistoryList(
    history: List<String>,
    onPick: (String) -> Unit,
    onRemove: (String) -> Unit,
    onClearAll: () -> Unit
) {
    // With no history nothing is drawn at all, including the header and the clear-all button.
    if (history.isEmpty()) return
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
    ) {
        // The header is the list's first item, so it scrolls away together with the entries.
        item {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.History, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(
                    text = stringResource(R.string.search_recent),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(start = 8.dp)
                )
                // The weighted spacer takes the free width, which pushes the clear-all button to
                // the end of the row.
                androidx.compose.foundation.layout.Spacer(Modifier.weight(1f))
                // Clear-all sits in the header, so it can only be reached while some history
                // exists.
                IconButton(onClick = onClearAll) { Icon(Icons.Filled.DeleteSweep, contentDescription = stringResource(R.string.search_clear_history)) }
            }
        }
        // A tap anywhere on the row except the cross picks the entry as the new query.
        items(history) { entry ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onPick(entry) }
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the text the remaining width. A long entry is therefore cut
                // with an ellipsis instead of pushing the remove button off the row.
                Text(
                    text = entry,
                    style = MaterialTheme.typography.bodyLarge,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                // The cross handles its own click, so it removes only this entry and does not also
                // pick it.
                IconButton(onClick = { onRemove(entry) }) { Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.search_remove_from_history)) }
            }
        }
    }
}
