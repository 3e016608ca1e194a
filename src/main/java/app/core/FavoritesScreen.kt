/*
 * Favorites: the saved movies and shows as a poster grid, narrowed by type ("ALL", "MOVIE", "TV")
 * and by a title search. Phone: a card opens the title, its heart button removes it. TV (D-pad):
 * type chips above a focusable poster grid.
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
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import norrarix.ott.R
import norrarix.ott.data.local.entity.FavoriteEntity
import norrarix.ott.presentation.favorites.FavoritesViewModel

/** Badge colour of movie favorites; shows use the theme's tertiary colour. */
val MovieBadgeColor = ThemeColors.primary

/** The media type of [favorite] as a small icon: a film for "MOVIE", a screen for anything else. */
@Composable
fun MediaTypeBadge(favorite: FavoriteEntity) {
    // A 14dp white icon. The content description is the raw media type string, so a screen reader
    // hears "MOVIE" or whatever type the favorite holds.
    Icon(
        imageVector = if (favorite.mediaType == "MOVIE") Icons.Filled.Movie else Icons.Filled.Tv,
        contentDescription = favorite.mediaType,
        tint = Color.White,
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp).size(14.dp)
    )
}

/**
 * The phone favorites screen: a back button, a search field and type chips over a poster grid. The
 * screen does no filtering itself; it shows the favorites list as the view model emits it and only
 * passes search text and filter choices back through setSearch and setFilter.
 */
@Composable
fun FavoritesScreen(navController: NavController, viewModel: FavoritesViewModel) {
    // Each of the three view-model flows is collected as state, so a new emission recomposes the
    // screen.
    val favorites by viewModel.favorites.collectAsState()
    val filter by viewModel.filter.collectAsState()
    val search by viewModel.search.collectAsState()

    // statusBarsPadding keeps the top row clear of the status bar on edge-to-edge layouts.
    Column(
        Modifier
            .fillMaxSize()
            .background(ThemeColors.background)
            .statusBarsPadding()
    ) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Back pops this screen off the stack.
            IconButton(onClick = { navController.popBackStack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back), tint = Color.White)
            }
            Icon(Icons.Filled.Favorite, contentDescription = null, tint = ThemeColors.accent)
            // Every keystroke goes to setSearch, and the field shows the value the view model
            // emits back as search.
            OutlinedTextField(
                value = search,
                onValueChange = { viewModel.setSearch(it) },
                placeholder = { Text(stringResource(R.string.action_search)) },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                singleLine = true,
                modifier = Modifier.weight(1f).padding(start = 12.dp)
            )
        }
        // A chip tap calls setFilter with "ALL", "MOVIE" or "TV", and the chip turns selected once
        // that value comes back through filter.
        FavoriteTypeChips(filter, onSelect = { viewModel.setFilter(it) }, modifier = Modifier.padding(horizontal = 16.dp))

        // With no favorites only a large outlined heart is shown, with no text.
        if (favorites.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Icon(Icons.Outlined.FavoriteBorder, contentDescription = null, tint = ThemeColors.muted, modifier = Modifier.size(64.dp))
            }
        } else {
            // Adaptive columns of at least 110dp. A 400dp-wide screen leaves 368dp inside the 16dp
            // padding, giving (368 + 10) / (110 + 10) = 3 columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(110.dp),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Keying by id keeps each card's remembered open and remove actions with the same
                // favorite when the list is filtered or reordered.
                items(favorites, key = { it.id }) { favorite ->
                    val open = remember(favorite) { OpenFavoriteAction(favorite, navController) }
                    // The card content is remembered the same way, with a remove callback that
                    // calls removeFavorite on this favorite.
                    val card = remember(favorite) { FavoriteCardContent(favorite) { viewModel.removeFavorite(favorite) } }
                    // A 2:3 aspect ratio gives every card a portrait poster shape whatever the
                    // column width.
                    Card(onClick = open, shape = RoundedCornerShape(10.dp), modifier = Modifier.aspectRatio(2f / 3f)) {
                        with(card) { Content() }
                    }
                }
            }
        }
    }
}

/** "ALL", "MOVIE" and "TV" chips; the one equal to [filter] is selected. */
@Composable
private fun FavoriteTypeChips(filter: String, onSelect: (String) -> Unit, modifier: Modifier = Modifier) {
    // Three chips with 8dp gaps. The strings passed to onSelect are the same ones compared with
    // filter for selection.
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FilterChip(selected = filter == "ALL", onClick = { onSelect("ALL") }, label = { Text(stringResource(R.string.filter_all)) })
        FilterChip(
            selected = filter == "MOVIE",
            onClick = { onSelect("MOVIE") },
            label = { Text(stringResource(R.string.screen_movies)) }
        )
        FilterChip(selected = filter == "TV", onClick = { onSelect("TV") }, label = { Text(stringResource(R.string.screen_tv_shows)) })
    }
}

/** TV favorites: focusable type chips over a poster grid; a poster opens the TV detail screen. */
@Composable
fun TvFavoritesScreen(navController: NavController, viewModel: FavoritesViewModel = hiltViewModel()) {
    // The TV screen has no search field, so only the favorites and filter flows are collected.
    val favorites by viewModel.favorites.collectAsState()
    val filter by viewModel.filter.collectAsState()
    val firstChip = remember { FocusRequester() }

    // Focuses the "all" chip once on entry so the D-pad has a starting point. runCatching drops
    // the failure if the requester is not attached yet.
    LaunchedEffect(Unit) { runCatching { firstChip.requestFocus() } }

    Column(
        Modifier
            .fillMaxSize()
            .background(ThemeColors.background)
            .padding(24.dp)
    ) {
        // The chip row sits above the grid, so pressing Down from the chips moves focus into the
        // posters.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Favorite, contentDescription = null, tint = ThemeColors.accent)
            // Only the first chip carries firstChip, so that is where focus lands on entry.
            TvTypeChip(filter == "ALL", { viewModel.setFilter("ALL") }, Modifier.focusRequester(firstChip)) {
                Text(stringResource(R.string.filter_all), color = Color.White)
            }
            TvTypeChip(filter == "MOVIE", { viewModel.setFilter("MOVIE") }) {
                Text(stringResource(R.string.screen_movies), color = Color.White)
            }
            TvTypeChip(filter == "TV", { viewModel.setFilter("TV") }) {
                Text(stringResource(R.string.screen_tv_shows), color = Color.White)
            }
        }
        // Empty state: a larger outlined heart than the phone screen's, centred.
        if (favorites.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Icon(Icons.Outlined.FavoriteBorder, contentDescription = null, tint = ThemeColors.muted, modifier = Modifier.size(72.dp))
            }
        } else {
            // Wider 140dp minimum cells than on the phone suit viewing from a distance. The bottom
            // content padding keeps the last row from touching the screen edge.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(140.dp),
                modifier = Modifier.fillMaxSize().padding(top = 16.dp),
                contentPadding = PaddingValues(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The rating string is parsed to a Double, and a null or unparsable value shows as
                // 0.0. The fourth argument is true for any type other than "MOVIE".
                items(favorites, key = { it.id }) { favorite ->
                    MediaCard.PosterCard(
                        favorite.posterPath,
                        favorite.title.orEmpty(),
                        favorite.rating?.toDoubleOrNull() ?: 0.0,
                        favorite.mediaType != "MOVIE",
                        null,
                    ) {
                        // The route is built from the type and the id. A movie with mediaId 42
                        // opens "tv_movie_detail/42", and any other type opens "tv_tv_detail/42".
                        val kind = if (favorite.mediaType == "MOVIE") "tv_movie_detail" else "tv_tv_detail"
                        navController.navigate("$kind/${favorite.mediaId}")
                    }
                }
            }
        }
    }
}

/** A focusable chip; the focused one is framed in the accent colour, the selected one filled. */
@Composable
private fun TvTypeChip(selected: Boolean, onClick: () -> Any?, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // Focus is tracked here so the border can show which chip the D-pad is on, separately from
    // which chip is selected.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(18.dp)
    // The border is always 2dp and only its colour changes with focus, so the chip's size stays
    // the same. clickable also makes the chip focusable for the D-pad.
    Box(
        modifier = modifier
            .clip(shape)
            .background(if (selected) ThemeColors.accent.copy(alpha = 0.6f) else Color.White.copy(alpha = 0.08f))
            .border(2.dp, if (focused) ThemeColors.accent else Color.Transparent, shape)
            .onFocusChanged { focused = it.isFocused }
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        // The caller's label is drawn centred inside the chip's padding.
        content()
    }
}
