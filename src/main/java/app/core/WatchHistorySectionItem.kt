/*
 * The Continue Watching row of the TV home screen: one focusable card per watch-history entry.
 * OK resumes the entry through WatchHistoryReaderViewModel; a long press asks to remove it.
 * [ContinueWatchingRow] is the same row for a home screen that hosts it as a plain composable.
 */
package app.core

import android.net.Uri
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import norrarix.ott.R
import norrarix.ott.domain.model.WatchHistoryItem
import norrarix.ott.presentation.profile.WatchHistoryReaderViewModel

/**
 * The row as lazy-list item content. [history] holds the entries shown, [upFocus] is where Up leads
 * from a card (the hero above), and [removeTarget] holds the entry whose removal is being asked.
 */
fun WatchHistorySectionItem(
    viewModel: WatchHistoryReaderViewModel,
    upFocus: FocusRequester,
    history: State<*>,
    removeTarget: MutableState<*>,
): @Composable LazyItemScope.() -> Unit = {
    @Suppress("UNCHECKED_CAST")
    WatchHistorySection(viewModel, upFocus, history.value as List<WatchHistoryItem>, removeTarget as MutableState<Any?>)
}

/**
 * Continue Watching as a ready home-screen row, empty while there is no history. A resumed entry
 * opens "[playerRoute]/{mediaType}/{mediaId}/{title}" ("player" on phones, "tv_player" on TV);
 * [upFocus], when given, is where Up leads from a card.
 */
@Composable
fun ContinueWatchingRow(
    navController: NavController,
    playerRoute: String,
    upFocus: FocusRequester? = null,
    viewModel: WatchHistoryReaderViewModel = hiltViewModel(),
) {
    val history by viewModel.history.collectAsState()
    val removeTarget = remember { mutableStateOf<Any?>(null) }
    LaunchedEffect(viewModel) {
        viewModel.navEvent.collect { nav ->
            navController.navigate("$playerRoute/${nav.mediaType}/${nav.mediaId}/${Uri.encode(nav.title.take(80))}")
        }
    }
    if (history.isNotEmpty()) WatchHistorySection(viewModel, upFocus, history, removeTarget)
}

@Composable
private fun WatchHistorySection(
    viewModel: WatchHistoryReaderViewModel,
    upFocus: FocusRequester?,
    items: List<WatchHistoryItem>,
    removeTarget: MutableState<Any?>,
) {
    val isLaunching by viewModel.isLaunching.collectAsState()
    val launchError by viewModel.launchError.collectAsState()

    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Row(Modifier.padding(horizontal = 24.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.History, contentDescription = null, tint = ThemeColors.accent)
            if (isLaunching) {
                CircularProgressIndicator(Modifier.padding(start = 12.dp).size(18.dp), color = ThemeColors.accent, strokeWidth = 2.dp)
            }
        }
        LazyRow(
            contentPadding = PaddingValues(horizontal = 24.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The store keeps one entry per id and type, so these keys are unique.
            items(items, key = { "${it.mediaType}:${it.mediaId}" }) { item ->
                Box(Modifier.focusProperties { if (upFocus != null) up = upFocus }) {
                    recentWatchCard(item, onClick = { viewModel.prepareAndResume(item) }, onLongClick = { removeTarget.value = item })
                }
            }
        }
    }

    val pending = removeTarget.value as? WatchHistoryItem
    if (pending != null) {
        AlertDialog(
            onDismissRequest = { removeTarget.value = null },
            title = { Text(pending.title) },
            confirmButton = {
                TextButton(onClick = { viewModel.removeItem(pending); removeTarget.value = null }) { Text(stringResource(R.string.xt_action_delete), color = ThemeColors.accent) }
            },
            dismissButton = {
                TextButton(onClick = { removeTarget.value = null }) { Text(stringResource(R.string.xt_action_close)) }
            }
        )
    }

    launchError?.let { message ->
        Dialog(onDismissRequest = { viewModel.dismissError() }) {
            Surface(shape = RoundedCornerShape(16.dp), color = ThemeColors.surface) {
                Column(Modifier.padding(24.dp)) { WatchHistoryErrorContent(message, viewModel) }
            }
        }
    }
}

/**
 * One Continue Watching card: the backdrop (the poster when there is none) framed while focused,
 * the watched share as a bar along its bottom, and the title with the episode under it.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun recentWatchCard(item: WatchHistoryItem, onClick: () -> Unit, onLongClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    Column(
        Modifier
            .width(220.dp)
            .onFocusChanged { focused = it.isFocused }
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(10.dp))
                .background(Color.White.copy(alpha = 0.05f))
                .border(2.dp, if (focused) ThemeColors.accent else Color.Transparent, RoundedCornerShape(10.dp))
        ) {
            AsyncImage(
                model = ImageUrlBuilder.imageUrl(item.backdropPath ?: item.posterPath, "w780"),
                contentDescription = item.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
            if (item.progressFraction > 0f) {
                LinearProgressIndicator(
                    progress = { item.progressFraction },
                    modifier = Modifier.fillMaxWidth().height(3.dp).align(Alignment.BottomStart),
                    color = ThemeColors.accent,
                    trackColor = Color.Black.copy(alpha = 0.5f)
                )
            }
        }
        val episode = if (item.season != null && item.episode != null) {
            " · " + stringResource(R.string.player_episode_label, item.season, item.episode)
        } else ""
        Text(
            text = item.title + episode,
            style = MaterialTheme.typography.bodySmall,
            color = Color.White,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 6.dp)
        )
    }
}
