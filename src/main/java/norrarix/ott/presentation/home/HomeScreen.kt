/*
 * Phone home screen: a top bar with search, then one titled, horizontally scrolling row per
 * HomeViewModel list. Each title opens the section's see-all list; a card opens its detail screen.
 */
package norrarix.ott.presentation.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.paging.compose.collectAsLazyPagingItems
import app.core.HeroBannerItem
import app.core.HomeKoreanDramaItem
import app.core.HomeSectionItem2
import app.core.KoreanDramaRowContent
import app.core.MediaCard
import app.core.NavControllerAction
import app.core.NavigationAction
import app.core.TopRatedRowItem
import app.core.compactSectionHeader
import app.core.ContinueWatchingRow
import norrarix.ott.R

/**
 * Four paging flows are collected here; the top-rated movies and Korean drama rows instead take
 * the view model and read their data themselves.
 */
@Composable
fun HomeScreen(navController: NavController, viewModel: HomeViewModel = hiltViewModel()) {
    // Remembered per navController, so one click handler is shared by the hero banner and every
    // card row across recompositions.
    val onItemClick = remember(navController) { NavControllerAction(navController, 0) }
    // The hero banner and the popular movies row read this same LazyPagingItems, so the banner
    // always shows the row's first item.
    val popularMovies = viewModel.popularMovies.collectAsLazyPagingItems()
    val popularTv = viewModel.popularTv.collectAsLazyPagingItems()
    val topRatedTv = viewModel.topRatedTv.collectAsLazyPagingItems()
    val turkishDrama = viewModel.turkishDrama.collectAsLazyPagingItems()

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(bottom = 80.dp)
    ) {
        // statusBarsPadding moves the top bar below the status bar inset.
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(painterResource(R.drawable.moved_logo), contentDescription = stringResource(R.string.app_name), modifier = Modifier.height(32.dp))
                // The weighted spacer pushes the two icon buttons to the row's end.
                Spacer(Modifier.weight(1f))
                // The app's notifications are match reminders: the bell opens the sports events.
                IconButton(onClick = { navController.navigate(app.core.Screen.Notifications.route) { launchSingleTop = true } }, modifier = Modifier.size(30.dp)) {
                    // The bell navigates with launchSingleTop, so a tap while the notifications
                    // screen is already on top does not stack a second copy.
                    Icon(androidx.compose.material.icons.Icons.Outlined.Notifications, stringResource(R.string.settings_notifications), tint = MaterialTheme.colorScheme.onBackground)
                }
                // The search action is remembered per navController, like the see-all actions
                // below.
                IconButton(onClick = remember(navController) { NavigationAction(navController, 3) }, modifier = Modifier.size(30.dp)) {
                    Icon(ImageVector.vectorResource(R.drawable.ic_search), stringResource(R.string.action_search), tint = MaterialTheme.colorScheme.onBackground)
                }
            }
        }
        // The most popular movie, large, above the rows.
        if (popularMovies.itemCount > 0) {
            // The itemCount check above guards this index read; before the first page arrives
            // there is no banner item at all.
            item {
                // Index 0 reads as null while it is an unloaded placeholder, and then no banner is
                // drawn; clip comes before clickable, so the touch ripple follows the rounded
                // corners.
                popularMovies[0]?.let { movie ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(420.dp)
                            .padding(horizontal = 16.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .clickable { onItemClick(movie) }
                    ) {
                        with(HeroBannerItem(movie)) { Content() }
                    }
                }
            }
        }
        // Continue Watching: the watch-history row (empty while there is no history).
        item { ContinueWatchingRow(navController, "player") }
        // Header and row share one lazy item so they scroll together; each see-all action is
        // remembered per navController, so it keeps one instance across recompositions.
        item {
            compactSectionHeader(stringResource(R.string.section_popular_movies), remember(navController) { NavigationAction(navController, 10) })
            MediaCard.movieRow("", popularMovies, onItemClick)
        }
        item {
            compactSectionHeader(stringResource(R.string.section_top_rated_movies), remember(navController) { NavigationAction(navController, 4) })
            // TopRatedRowItem is built with the view model and invoked with this item scope, so
            // its data is not one of the pagers collected above.
            TopRatedRowItem(viewModel, navController)(this)
        }
        item {
            compactSectionHeader(stringResource(R.string.section_popular_tv_shows), remember(navController) { NavigationAction(navController, 11) })
            MediaCard.tvRow("", popularTv, onItemClick)
        }
        item {
            compactSectionHeader(stringResource(R.string.section_top_rated_tv), remember(navController) { NavigationAction(navController, 5) })
            MediaCard.tvRow("", topRatedTv, onItemClick)
        }
        item {
            // This section's header comes from HomeSectionItem2 instead of compactSectionHeader;
            // the row below shows the turkishDrama pager.
            HomeSectionItem2(navController)(this)
            MediaCard.tvRow("", turkishDrama, onItemClick)
        }
        item {
            // The Korean drama header and row take navController and the view model directly, so
            // unlike the rows above nothing here is collected in this function.
            with(HomeKoreanDramaItem(navController)) { invoke() }
            KoreanDramaRowContent(viewModel, navController)(this)
        }
    }
}
