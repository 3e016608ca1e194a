/*
 * TV (D-pad) search: an on-screen keyboard (Arabic letters, or Latin letters and digits) types the
 * query into SearchViewModel, the search history sits under it, and the matching movies and shows
 * fill a poster grid beside it. A result opened adds the query to the history.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.SpaceBar
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import norrarix.ott.R
import norrarix.ott.presentation.search.SearchViewModel

/**
 * Each character of a string is one key, and each string is one keyboard row. With 32dp keys and
 * 6dp gaps, an 11-key row is 11 × 32 + 10 × 6 = 412dp, which fits inside the 420dp column.
 */
private val arabicRows = listOf("ضصثقفغعهخحج", "شسيبلاتنمكط", "ئءؤرىةوزظد")
/**
 * The Latin layout has four rows, the last one holding the digits.
 */
private val latinRows = listOf("abcdefghi", "jklmnopqr", "stuvwxyz", "1234567890")

@Composable
fun TvSearchScreen(navController: NavController, viewModel: SearchViewModel) {
    // History, both result lists and the query all come from the view model, and key presses and
    // history picks write back through it.
    val history by viewModel.searchHistory.collectAsState()
    val movies = viewModel.searchResults.collectAsLazyPagingItems()
    val shows = viewModel.tvSearchResults.collectAsLazyPagingItems()
    val keyboardFocus = remember { FocusRequester() }
    val queryState = viewModel.query.collectAsState()
    val query by queryState
    // The key handler is remembered for as long as the view model stays the same, and it is given
    // the query State object itself rather than a string captured at this moment.
    val onKey = remember(viewModel) { ComposeLambdaDispatcher(viewModel, queryState, 10) as (String) -> Unit }

    // Runs once on entry, putting focus on the first keyboard key; runCatching absorbs a failed
    // request.
    LaunchedEffect(Unit) { runCatching { keyboardFocus.requestFocus() } }

    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(24.dp),
        horizontalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        // The keyboard column has a fixed 420dp width, and the result grid takes the rest of the
        // row.
        Column(modifier = Modifier.width(420.dp).fillMaxHeight()) {
            // An empty query shows the hint text in the muted colour instead.
            Text(
                text = query.ifEmpty { stringResource(R.string.search_hint) },
                style = MaterialTheme.typography.headlineSmall,
                color = if (query.isEmpty()) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onBackground,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp)
            )
            // These three lambdas are rebuilt on every recomposition, so each one captures the
            // current query. On "dune", backspace sends "dun" and space sends "dune ".
            ArabicKeyboard(
                keyboardFocus,
                onKey,
                { viewModel.updateQuery(query.dropLast(1)) },
                { viewModel.updateQuery("$query ") },
                { viewModel.clearQuery() }
            )
            LazyColumn(modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
                // The heading appears only when there is history, and an empty history renders
                // nothing under the keyboard.
                if (history.isNotEmpty()) {
                    item {
                        Text(
                            stringResource(R.string.search_recent),
                            style = MaterialTheme.typography.titleSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(bottom = 8.dp)
                        )
                    }
                }
                // There is one full-width key per history entry, in the order the view model
                // gives.
                items(history) { entry ->
                    TvKey(modifier = Modifier.fillMaxWidth(), onClick = { viewModel.updateQuery(entry) }) {
                        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(horizontal = 12.dp)) {
                            Icon(Icons.Filled.History, contentDescription = null, modifier = Modifier.size(18.dp))
                            Text(entry, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(start = 8.dp))
                        }
                    }
                }
            }
        }
        LazyVerticalGrid(
            columns = GridCells.Adaptive(140.dp),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The no-results line needs a non-blank query, no items in either list, and both
            // refreshes finished. A refresh that is still loading or has failed is not NotLoading,
            // so neither case shows the line.
            if (query.isNotBlank() && movies.itemCount == 0 && shows.itemCount == 0 &&
                movies.loadState.refresh is LoadState.NotLoading && shows.loadState.refresh is LoadState.NotLoading
            ) {
                // maxLineSpan stretches the message across all columns.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Text(stringResource(R.string.search_no_results), color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            // A blank query such as "  " hides all results, even if the paging lists still hold
            // items.
            if (query.isNotBlank()) {
                // Movies come first and shows follow, in the same grid.
                items(movies.itemCount) { index ->
                    movies[index]?.let { movie ->
                        MediaCard.PosterCard(movie.posterPath, movie.title, movie.voteAverage, false, null) {
                            // The trimmed query is saved before navigating, so "  dune " is stored
                            // as "dune".
                            viewModel.addToHistory(query.trim())
                            navController.navigate("tv_movie_detail/${movie.id}")
                        }
                    }
                }
                items(shows.itemCount) { index ->
                    shows[index]?.let { show ->
                        MediaCard.PosterCard(show.posterPath, show.name, show.voteAverage, true, null) {
                            viewModel.addToHistory(query.trim())
                            // Opening a show saves the query the same way before navigating to its
                            // detail route.
                            navController.navigate("tv_tv_detail/${show.id}")
                        }
                    }
                }
            }
        }
    }
}

/**
 * D-pad keyboard: letter keys send their letter to [onKey]; the bottom row has backspace, space,
 * clear and a switch between the Arabic and the Latin layout. [focusRequester] is on the first key.
 */
@Composable
fun ArabicKeyboard(
    focusRequester: FocusRequester,
    onKey: (String) -> Unit,
    onBackspace: () -> Unit,
    onSpace: () -> Unit,
    onClear: () -> Unit
) {
    // This state is local to the keyboard, so the layout starts on Arabic each time the keyboard
    // enters composition.
    var arabic by remember { mutableStateOf(true) }
    val rows = if (arabic) arabicRows else latinRows
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        rows.forEachIndexed { rowIndex, row ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                row.forEachIndexed { keyIndex, key ->
                    val first = rowIndex == 0 && keyIndex == 0
                    TvKey(
                        modifier = Modifier.size(32.dp).let { if (first) it.focusRequester(focusRequester) else it },
                        onClick = { onKey(key.toString()) }
                    ) {
                        Text(key.toString(), style = MaterialTheme.typography.titleSmall)
                    }
                }
            }
        }
        // The bottom row is the same in both layouts, and its last key flips between them.
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            KeyIcon(Icons.AutoMirrored.Filled.Backspace, stringResource(R.string.cd_backspace), onBackspace)
            KeyIcon(Icons.Filled.SpaceBar, stringResource(R.string.cd_space), onSpace)
            KeyIcon(Icons.Filled.Clear, stringResource(R.string.cd_clear), onClear)
            KeyIcon(Icons.Filled.Language, stringResource(R.string.cd_switch_keyboard_layout)) { arabic = !arabic }
        }
    }
}

@Composable
private fun KeyIcon(icon: ImageVector, contentDescription: String, onClick: () -> Unit) {
    // Icon keys are 64dp wide against 32dp for letters, with the same height.
    TvKey(modifier = Modifier.size(width = 64.dp, height = 32.dp), onClick = onClick) {
        Icon(icon, contentDescription = contentDescription, modifier = Modifier.size(18.dp))
    }
}

/** A focusable key; the focused one is framed in the accent colour. */
@Composable
private fun TvKey(modifier: Modifier, onClick: () -> Unit, content: @Composable () -> Unit) {
    // Set by onFocusChanged, this flag picks both the tinted fill and the 2dp primary border of
    // the focused key.
    var focused by remember { mutableStateOf(false) }
    // onFocusChanged sits before clickable, whose focus it reports. The padding comes last, so it
    // is inner space inside the clipped, tinted box.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(if (focused) MaterialTheme.colorScheme.primary.copy(alpha = 0.25f) else Color.White.copy(alpha = 0.06f))
            .border(if (focused) 2.dp else 0.dp, if (focused) MaterialTheme.colorScheme.primary else Color.Transparent, RoundedCornerShape(6.dp))
            .onFocusChanged { focused = it.isFocused }
            .clickable { onClick() }
            .padding(vertical = 4.dp),
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}
