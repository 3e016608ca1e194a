/*
 * Live TV screen: a player on top for the chosen channel or match, and below it the packages (with
 * the live events entry when live events are on), then the channels or matches of the chosen
 * package, with search, favorites, reordering and a choice of the channel's servers. Plays go
 * through the ad gate; a channel plays its sources one after another through StreamPlayer.
 */
package app.core

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.ui.PlayerView
import androidx.navigation.NavController
import coil.compose.AsyncImage
import norrarix.ott.R
import norrarix.ott.data.datastore.ChannelFavoritesStore
import norrarix.ott.presentation.livetv.LiveTvViewModel

/** The package id under which the view model lists the live matches. */
private const val LIVE_EVENTS_ID = "footfy_live_events"

/**
 * Every list and flag comes from the view model's flows. The screen itself remembers only the two
 * players, the focus holder, the playing audio id and the player's loading flag.
 */
@Composable
fun LiveTvScreen(navController: NavController?, viewModel: LiveTvViewModel) {
    val context = LocalContext.current
    val packages by viewModel.filteredPackages.collectAsState()
    val channels by viewModel.filteredChannels.collectAsState()
    val selectedPackage by viewModel.selectedPackage.collectAsState()
    val selectedChannel by viewModel.selectedChannel.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val isChannelsLoading by viewModel.isChannelsLoading.collectAsState()
    val loadError by viewModel.loadError.collectAsState()
    val packageQuery by viewModel.packageQuery.collectAsState()
    val channelQuery by viewModel.channelQuery.collectAsState()
    val showFavoritesOnly by viewModel.showFavoritesOnly.collectAsState()
    val events by viewModel.footfyEvents.collectAsState()
    val isEventsLoading by viewModel.isFootfyLoading.collectAsState()
    val isResolvingEvent by viewModel.isResolvingFootfyEvent.collectAsState()
    val eventResolveFailed by viewModel.footfyResolveFailed.collectAsState()
    val viewersCount by viewModel.viewersCount.collectAsState()
    // Remembered for the screen's lifetime. A package click stores its row index here, and channel
    // and match clicks hand it to ChannelClickAction.
    val selection = remember { FocusStateHolder() }
    // The same DataStore the view model's store writes, read for the stars.
    val favoriteIds by remember { ChannelFavoritesStore(context.applicationContext).favoriteIds }
        .collectAsState(initial = emptySet())
    // Set by StreamPlayer's onLoading callback. It drives the spinner over the picture and is a
    // key of the volume effect.
    var playerLoading by remember { mutableStateOf(false) }

    // Refreshes when due while the screen is resumed.
    val owner = LocalLifecycleOwner.current
    // Keyed on owner and viewModel, so a new lifecycle owner or view model restarts the collector.
    LaunchedEffect(owner, viewModel) { LiveTvResumeCollector(owner, viewModel) }

    // There is one StreamPlayer per view model. Premium stream URLs are decoded through the view
    // model and fetched with its OkHttp client, and network speed reports are dropped.
    val player = remember(viewModel) {
        StreamPlayer(
            context = context,
            onLoading = { playerLoading = it },
            onNetworkSpeed = {},
            decodePremiumUrl = viewModel::decodePremiumStreamUrl,
            premiumOkHttpClient = viewModel.premiumOkHttpClient,
        )
    }
    // Leaving the screen, or replacing the player, releases the player and tells the view model
    // the channel was left.
    DisposableEffect(player) {
        onDispose {
            player.release()
            viewModel.leaveChannel()
        }
    }
    // A channel plays from the source it shows, then the others in order.
    LaunchedEffect(selectedChannel?.id, selectedChannel?.streamUrl) {
        val channel = selectedChannel ?: return@LaunchedEffect
        // A blank streamUrl means the channel's sources are still being resolved. The effect
        // reruns when a URL arrives because streamUrl is one of its keys.
        if (channel.streamUrl.isBlank()) return@LaunchedEffect
        // A channel without a source list plays its own URL, with its own headers, as the only
        // source.
        val sources = channel.sources.ifEmpty {
            listOf(
                ChannelSource(
                    name = channel.name,
                    url = channel.streamUrl,
                    userAgent = channel.userAgent,
                    referrer = channel.referer,
                    origin = channel.origin,
                    cookie = channel.cookie,
                ),
            )
        }
        // Rotation example: sources A, B, C with streamUrl equal to B's URL give start 1 and the
        // order B, C, A. A URL matching no source gives -1, raised to 0, so the list plays in its
        // given order.
        val start = sources.indexOfFirst { it.url == channel.streamUrl }.coerceAtLeast(0)
        player.play(sources.drop(start) + sources.take(start), channel.name, channel.logoUrl.orEmpty())
    }

    // Audio-only sources (radio, commentary) play beside the picture, which is muted meanwhile.
    val audioSources by viewModel.audioSources.collectAsState()
    // Holds the id of the audio source playing beside the picture, or null. The audio player's
    // callback resets it to null.
    var playingAudioId by remember { mutableStateOf<String?>(null) }
    // Not keyed, so one audio player serves the whole screen lifetime.
    val audioPlayer = remember { LiveTvAudioPlayer(context) { playingAudioId = null } }
    // Asks the view model for audio sources once per view model; whether a load happens is the
    // view model's decision.
    LaunchedEffect(viewModel) { viewModel.loadAudioSourcesIfNeeded() }
    // Audio stops when the screen leaves.
    DisposableEffect(audioPlayer) { onDispose { audioPlayer.release() } }
    // Reapplies mute or full volume whenever the audio pick, the stream URL or the loading flag
    // changes. With no underlying player yet, nothing is set.
    LaunchedEffect(playingAudioId, selectedChannel?.streamUrl, playerLoading) {
        player.player?.volume = if (playingAudioId != null) 0f else 1f
    }

    // This entry is built here, not taken from the view model's packages. Its id is what the rest
    // of the screen tests to show matches instead of channels.
    val livePackage = remember { IptvPackage(LIVE_EVENTS_ID, "Live events") }
    // Read once, because remember has no keys. Both the switch and a non-blank base URL are
    // required, and a change takes effect only when the screen is composed anew.
    val liveEventsOn = remember {
        AppConfig.preferences.getBoolean("live_events_enabled") &&
            AppConfig.preferences.getString("live_events_base_url").isNotBlank()
    }
    // The live entry leads the list only while the package search is empty, so a search lists
    // matching packages alone.
    val shownPackages = if (liveEventsOn && packageQuery.isBlank()) {
        listOf(livePackage) + packages
    } else {
        packages
    }

    // Active only inside a package; at the package list, back is left to other handlers. It makes
    // the same call as the header's back arrow.
    BackHandler(enabled = selectedPackage != null) {
        selectedPackage?.let(viewModel::selectPackage)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
    ) {
        // The picture, its title row and the server chips exist only while a channel or match is
        // selected.
        selectedChannel?.let { channel ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .background(Color.Black),
                contentAlignment = Alignment.Center,
            ) {
                // The factory runs when the view is created. It gives StreamPlayer the view and
                // attaches the player object held at that moment.
                AndroidView(
                    factory = { ctx ->
                        PlayerView(ctx).also { view ->
                            player.playerView = view
                            view.player = player.player
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                )
                // The failure text wins over the spinner. The spinner shows while a match
                // resolves, while the URL is blank, or while the stream loads.
                when {
                    eventResolveFailed -> Text("No stream found for this match.", color = Color.White)
                    isResolvingEvent || channel.streamUrl.isBlank() || playerLoading -> CircularProgressIndicator()
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    channel.name,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // The viewer count appears only when above zero.
                if (viewersCount > 0) Text("$viewersCount watching", style = MaterialTheme.typography.labelMedium)
            }
            // Server chips appear only for channels with two or more sources.
            if (channel.sources.size > 1) {
                LazyRow(
                    modifier = Modifier.padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // A blank source id falls back to the URL as the key. The chip whose URL
                    // equals the playing stream is marked, and a blank name shows as "Server".
                    items(channel.sources, key = { it.id.ifBlank { it.url } }) { source ->
                        FilterChip(
                            selected = source.url == channel.streamUrl,
                            onClick = { viewModel.selectSource(source) },
                            label = { Text(source.name.ifBlank { "Server" }) },
                        )
                    }
                }
            }
        }

        // Audio chips show only when the view model lists audio sources.
        if (audioSources.isNotEmpty()) {
            LazyRow(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(audioSources, key = { it.id }) { source ->
                    FilterChip(
                        selected = playingAudioId == source.id,
                        onClick = {
                            if (playingAudioId == source.id) {
                                // Tapping the playing chip stops it by releasing the audio player;
                                // any other chip starts its URL and becomes the playing one.
                                audioPlayer.release()
                                playingAudioId = null
                            } else {
                                audioPlayer.play(source.url)
                                playingAudioId = source.id
                            }
                        },
                        label = { Text(if (source.language.isBlank()) source.name else "${source.name} (${source.language})") },
                    )
                }
            }
        }

        // Copied to a local so it can be smart-cast, which the delegated property cannot be.
        val pkg = selectedPackage
        if (pkg == null) {
            OutlinedTextField(
                value = packageQuery,
                onValueChange = viewModel::setPackageQuery,
                label = { Text(stringResource(R.string.action_search)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(12.dp),
            )
            // Checked in order: the spinner or the error shows only while there are no packages
            // yet. Otherwise the list is shown, and it can be empty.
            when {
                isLoading && packages.isEmpty() -> Centered { CircularProgressIndicator() }
                loadError != null && packages.isEmpty() -> Centered {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(loadError.orEmpty(), style = MaterialTheme.typography.bodyMedium)
                        Spacer(Modifier.size(12.dp))
                        Button(onClick = viewModel::loadData) { Text(stringResource(R.string.action_retry)) }
                    }
                }
                else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // The row index is stored before the package is selected. The live entry gets
                    // no move arrows, because null callbacks hide them in ListRow.
                    itemsIndexed(shownPackages, key = { _, it -> it.key }) { index, item ->
                        ListRow(
                            title = item.name,
                            subtitle = null,
                            logoUrl = item.logoUrl,
                            onClick = {
                                selection.rowIndex.value = index
                                viewModel.selectPackage(item)
                            },
                            onMoveUp = if (item.id == LIVE_EVENTS_ID) null else ({ viewModel.movePackage(item.id, -1) }),
                            onMoveDown = if (item.id == LIVE_EVENTS_ID) null else ({ viewModel.movePackage(item.id, 1) }),
                        )
                    }
                }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(horizontal = 4.dp)) {
                IconButton(onClick = { viewModel.selectPackage(pkg) }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back))
                }
                Text(
                    pkg.name,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                // Favorites-only filtering applies to channels, so the star is hidden for live
                // events.
                if (pkg.id != LIVE_EVENTS_ID) {
                    IconButton(onClick = viewModel::toggleFavoritesOnly) {
                        Icon(if (showFavoritesOnly) Icons.Filled.Star else Icons.Filled.StarBorder, contentDescription = stringResource(R.string.cd_favorites_only))
                    }
                }
            }
            if (pkg.id == LIVE_EVENTS_ID) {
                when {
                    // The spinner shows only before any match arrives. Once loading ends with
                    // none, a message replaces it.
                    isEventsLoading && events.isEmpty() -> Centered { CircularProgressIndicator() }
                    events.isEmpty() -> Centered { Text("No live matches right now.") }
                    else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // Matches and channels share ChannelClickAction: matches pass 1 and
                        // channels pass 0, each with the row index.
                        itemsIndexed(events, key = { _, it -> it.key }) { index, event ->
                            ListRow(
                                title = "${event.homeTeam} vs ${event.awayTeam}",
                                subtitle = event.league,
                                logoUrl = event.logoUrl,
                                selected = selectedChannel?.id == event.id,
                                onClick = { ChannelClickAction(selection, context, viewModel, 1).invoke(event, index) },
                            )
                        }
                    }
                }
            } else {
                OutlinedTextField(
                    value = channelQuery,
                    onValueChange = viewModel::setChannelQuery,
                    label = { Text(stringResource(R.string.action_search)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                )
                when {
                    // The spinner replaces the list only when no channels are loaded; otherwise
                    // the current list stays while loading.
                    isChannelsLoading && channels.isEmpty() -> Centered { CircularProgressIndicator() }
                    else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                        itemsIndexed(channels, key = { _, it -> it.key }) { index, channel ->
                            val favorite = channel.id in favoriteIds
                            // A blank category is turned into null, so no subtitle line is drawn.
                            ListRow(
                                title = channel.name,
                                subtitle = channel.category?.ifBlank { null },
                                logoUrl = channel.logoUrl,
                                selected = selectedChannel?.id == channel.id,
                                onClick = { ChannelClickAction(selection, context, viewModel, 0).invoke(channel, index) },
                                onMoveUp = { viewModel.moveChannel(channel.id, -1) },
                                onMoveDown = { viewModel.moveChannel(channel.id, 1) },
                                trailing = {
                                    IconButton(onClick = { viewModel.toggleFavorite(channel.id) }) {
                                        // The star reflects favoriteIds, so after toggleFavorite
                                        // it changes only when the store emits the new set.
                                        Icon(if (favorite) Icons.Filled.Star else Icons.Filled.StarBorder, contentDescription = stringResource(if (favorite) R.string.cd_remove_favorite else R.string.cd_add_favorite))
                                    }
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun Centered(content: @Composable () -> Unit) {
    // Fills the space left below, padded by 24 dp, and centres its content.
    Box(modifier = Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) { content() }
}

/**
 * A shared row for packages, matches and channels; each optional part is drawn only when given.
 */
@Composable
private fun ListRow(
    title: String,
    subtitle: String?,
    logoUrl: String?,
    onClick: () -> Unit,
    selected: Boolean = false,
    onMoveUp: (() -> Unit)? = null,
    onMoveDown: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    // Background comes before clickable and padding, so the selection colour fills the whole row
    // including its padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) MaterialTheme.colorScheme.secondaryContainer else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With a null or blank URL there is no logo slot and no gap, so the title starts at the
        // row's edge.
        if (!logoUrl.isNullOrBlank()) {
            AsyncImage(model = logoUrl, contentDescription = null, modifier = Modifier.size(40.dp))
            Spacer(Modifier.width(12.dp))
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (!subtitle.isNullOrBlank()) {
                Text(subtitle, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // The arrows appear only when a callback is given; the live entry and the match rows pass
        // none.
        onMoveUp?.let { IconButton(onClick = it) { Icon(Icons.Filled.KeyboardArrowUp, contentDescription = stringResource(R.string.cd_move_up)) } }
        onMoveDown?.let { IconButton(onClick = it) { Icon(Icons.Filled.KeyboardArrowDown, contentDescription = stringResource(R.string.cd_move_down)) } }
        trailing?.invoke()
    }
}
