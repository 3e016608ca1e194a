package norrarix.ott.presentation.events

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Newspaper
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.core.ThemeColors
import coil.compose.AsyncImage
import norrarix.ott.R

/** The sports screen: matches by day, league standings and news, one tab each. */
@Composable
fun EventsScreen(
  modifier: Modifier = Modifier,
  matchesViewModel: MatchesViewModel = hiltViewModel(),
  standingsViewModel: StandingsViewModel = hiltViewModel(),
  newsViewModel: NewsViewModel = hiltViewModel(),
) {
  val selectedTab = remember { mutableIntStateOf(0) }
  val tabs = listOf(
    stringResource(R.string.events_tab_matches) to Icons.Filled.SportsSoccer,
    stringResource(R.string.events_tab_standings) to Icons.Filled.EmojiEvents,
    stringResource(R.string.events_tab_news) to Icons.Filled.Newspaper,
  )
  Column(modifier = modifier.fillMaxSize().background(ThemeColors.background)) {
    TabRow(
      selectedTabIndex = selectedTab.intValue,
      containerColor = ThemeColors.surface,
      contentColor = ThemeColors.selectedColor
    ) {
      EventsTabs(tabs, selectedTab)
    }
    when (selectedTab.intValue) {
      0 -> MatchesTab(matchesViewModel)
      1 -> StandingsTab(standingsViewModel)
      else -> NewsTab(newsViewModel)
    }
  }
}

// ── Matches ──────────────────────────────────────────────────────────────────

@Composable
private fun MatchesTab(viewModel: MatchesViewModel) {
  val state = viewModel.uiState.collectAsState()
  val selectedDay by viewModel.selectedDay.collectAsState()
  var selectedMatch by remember { mutableStateOf<YsMatchItem?>(null) }

  LaunchedEffect(Unit) { viewModel.startIfNeeded(progressive = true) }

  Column(modifier = Modifier.fillMaxSize()) {
    LazyRow(
      modifier = Modifier.fillMaxWidth(),
      contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
      horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
      items(MatchDay.entries.size) { i ->
        val day = MatchDay.entries[i]
        FilterChip(
          selected = day == selectedDay,
          onClick = { viewModel.selectDay(day, progressive = true) },
          label = { Text(day.label, fontSize = 13.sp) },
          colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = ThemeColors.selectedColor,
            selectedLabelColor = Color.White,
            labelColor = ThemeColors.onSurfaceVariant
          )
        )
      }
    }
    when (val s = state.value) {
      is MatchesUiState.Loading -> LoadingBox()
      is MatchesUiState.Error -> MessageBox(s.message) { onMatchesStateChanged(viewModel, state) }
      is MatchesUiState.Success -> LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
      ) {
        matchesList(s.matchesByLeague, { selectedMatch = it }, this)
      }
    }
  }

  selectedMatch?.let { match ->
    MatchDetailsSheet(match) { selectedMatch = null }
  }
}

/** Retry of the matches tab: reloads the selected day after an error. */
fun onMatchesStateChanged(viewModel: MatchesViewModel, state: State<MatchesUiState>) {
  if (state.value is MatchesUiState.Error) {
    viewModel.selectDay(viewModel.selectedDay.value, progressive = true)
  }
}

/** Key of a match row; the league name keeps keys apart across league groups. */
fun matchItemKey(league: String?, match: YsMatchItem): Any = "${league}_${match.id}"

/** One header and the match rows for each league group, in the map's order. */
fun matchesList(
  matchesByLeague: Map<String, Pair<String, List<YsMatchItem>>>,
  onMatchClick: (YsMatchItem) -> Unit,
  scope: LazyListScope,
) {
  for ((league, group) in matchesByLeague) {
    val (logo, matches) = group
    scope.item(key = "league_$league", contentType = "league_header", content = { MatchesListHeader(league, logo, matches)(this) })
    scope.items(
      count = matches.size,
      key = MatchesListKey({ matchItemKey(league, it) }, matches),
      contentType = MatchesListContentType({ "match" }, matches),
      itemContent = MatchesListItem(matches, onMatchClick)
    )
  }
}

fun matchCard(onMatchClick: (YsMatchItem) -> Unit, match: YsMatchItem) = onMatchClick(match)

@Composable
fun LeagueHeader(league: String, leagueLogo: String, count: Int) {
  Row(
    modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 2.dp),
    verticalAlignment = Alignment.CenterVertically
  ) {
    if (leagueLogo.isNotBlank()) {
      AsyncImage(
        model = leagueLogo,
        contentDescription = league,
        contentScale = ContentScale.Fit,
        modifier = Modifier.size(22.dp)
      )
      Spacer(modifier = Modifier.width(8.dp))
    }
    Text(
      text = league,
      color = ThemeColors.onBackground,
      fontSize = 15.sp,
      fontWeight = FontWeight.Bold,
      maxLines = 1,
      overflow = TextOverflow.Ellipsis,
      modifier = Modifier.weight(1f)
    )
    Text(text = count.toString(), color = ThemeColors.muted, fontSize = 12.sp)
  }
}

@Composable
fun MatchCard(match: YsMatchItem, onMatchClick: (YsMatchItem) -> Unit) {
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .clip(RoundedCornerShape(12.dp))
      .background(ThemeColors.surface)
      .clickable { matchCard(onMatchClick, match) }
      .padding(horizontal = 10.dp, vertical = 12.dp),
    verticalAlignment = Alignment.CenterVertically
  ) {
    TeamCell(match.homeName, match.homeLogo, Modifier.weight(1f))
    Column(
      modifier = Modifier.width(96.dp),
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      Text(
        text = match.score ?: match.time.ifBlank { "-" },
        color = ThemeColors.onSurface,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
      )
      Spacer(modifier = Modifier.height(4.dp))
      Text(
        text = statusText(match),
        color = if (match.isLive) ThemeColors.selectedColor else ThemeColors.muted,
        fontSize = 11.sp,
        fontWeight = if (match.isLive) FontWeight.Bold else FontWeight.Normal
      )
    }
    TeamCell(match.awayName, match.awayLogo, Modifier.weight(1f))
  }
}

// Live matches show the minute when known, otherwise the status word.
@Composable
private fun statusText(match: YsMatchItem): String = when (match.status) {
  "live" -> match.minute?.let { "$it'" } ?: stringResource(R.string.events_status_live)
  "ht" -> stringResource(R.string.events_status_half_time)
  "finished" -> stringResource(R.string.events_status_finished)
  "canceled" -> stringResource(R.string.events_status_canceled)
  else -> ""
}

@Composable
private fun TeamCell(name: String, logo: String, modifier: Modifier) {
  Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
    AsyncImage(
      model = logo,
      contentDescription = name,
      contentScale = ContentScale.Fit,
      modifier = Modifier.size(36.dp)
    )
    Spacer(modifier = Modifier.height(6.dp))
    Text(
      text = name,
      color = ThemeColors.onSurface,
      fontSize = 13.sp,
      textAlign = TextAlign.Center,
      maxLines = 2,
      overflow = TextOverflow.Ellipsis
    )
  }
}

// ── Standings ────────────────────────────────────────────────────────────────

@Composable
private fun StandingsTab(viewModel: StandingsViewModel) {
  val state = viewModel.leaguesState.collectAsState()
  val selectedLeague by viewModel.selectedLeague.collectAsState()
  val standings by viewModel.standings.collectAsState()
  val loadingStandings by viewModel.loadingStandings.collectAsState()

  LaunchedEffect(Unit) { standingsTabEffect(viewModel, state) }

  val league = selectedLeague
  if (league != null) {
    BackHandler { viewModel.clearSelection() }
    Column(modifier = Modifier.fillMaxSize()) {
      Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
      ) {
        IconButton(onClick = { viewModel.clearSelection() }) {
          Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back), tint = ThemeColors.onBackground)
        }
        AsyncImage(model = league.logoUrl, contentDescription = league.name, modifier = Modifier.size(28.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text(league.name, color = ThemeColors.onBackground, fontSize = 16.sp, fontWeight = FontWeight.Bold)
      }
      when {
        loadingStandings -> LoadingBox()
        standings.isEmpty() -> MessageBox(stringResource(R.string.error_network_generic)) { viewModel.selectLeague(league) }
        else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
          item(key = "standings_header") { StandingsHeader() }
          items(count = standings.size, itemContent = StandingsTableRowContent(standings))
        }
      }
    }
  } else {
    when (val s = state.value) {
      is LeaguesUiState.Loading -> LoadingBox()
      is LeaguesUiState.Error -> MessageBox(stringResource(s.messageRes)) { viewModel.loadLeagues() }
      is LeaguesUiState.Success -> LazyVerticalGrid(
        columns = GridCells.Adaptive(110.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
      ) {
        buildLeaguesGrid(s.leagues, { viewModel.selectLeague(it) }, this)
      }
    }
  }
}

/** Loads the leagues when the tab shows and they are not loaded yet. */
fun standingsTabEffect(viewModel: StandingsViewModel, state: State<LeaguesUiState>) {
  if (state.value !is LeaguesUiState.Success) viewModel.loadLeagues()
}

fun buildLeaguesGrid(leagues: List<League>, onLeagueClick: (League) -> Unit, scope: LazyGridScope) {
  scope.items(
    count = leagues.size,
    key = LeaguesGridKey({ it.slug }, leagues),
    contentType = LeaguesGridContentType({ "league" }, leagues),
    itemContent = LeaguesGridItem(leagues, onLeagueClick)
  )
}

@Composable
fun LeagueCard(league: League, onClick: () -> Unit) {
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .clip(RoundedCornerShape(12.dp))
      .background(ThemeColors.surface)
      .clickable(onClick = onClick)
      .padding(12.dp),
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    AsyncImage(
      model = league.logoUrl,
      contentDescription = league.name,
      contentScale = ContentScale.Fit,
      modifier = Modifier.size(48.dp)
    )
    Spacer(modifier = Modifier.height(8.dp))
    Text(
      text = league.name,
      color = ThemeColors.onSurface,
      fontSize = 12.sp,
      textAlign = TextAlign.Center,
      maxLines = 2,
      overflow = TextOverflow.Ellipsis
    )
  }
}

@Composable
private fun StandingsHeader() {
  Row(
    modifier = Modifier.fillMaxWidth().background(ThemeColors.surfaceVariant).padding(horizontal = 12.dp, vertical = 8.dp),
    verticalAlignment = Alignment.CenterVertically
  ) {
    StandingCell("#", 28.dp, ThemeColors.muted)
    Text(stringResource(R.string.events_standings_team), color = ThemeColors.muted, fontSize = 12.sp, modifier = Modifier.weight(1f))
    for (label in listOf(
      stringResource(R.string.events_standings_played),
      stringResource(R.string.events_standings_won),
      stringResource(R.string.events_standings_drawn),
      stringResource(R.string.events_standings_lost),
      "+/-",
      stringResource(R.string.events_standings_points),
    )) StandingCell(label, 32.dp, ThemeColors.muted)
  }
}

@Composable
fun StandingRow(standing: Standing, even: Boolean) {
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .background(if (even) ThemeColors.surface else ThemeColors.background)
      .padding(horizontal = 12.dp, vertical = 10.dp),
    verticalAlignment = Alignment.CenterVertically
  ) {
    StandingCell(standing.position, 28.dp, ThemeColors.onSurface)
    AsyncImage(model = standing.logo, contentDescription = null, modifier = Modifier.size(22.dp))
    Spacer(modifier = Modifier.width(8.dp))
    Text(
      text = standing.teamName,
      color = ThemeColors.onSurface,
      fontSize = 13.sp,
      maxLines = 1,
      overflow = TextOverflow.Ellipsis,
      modifier = Modifier.weight(1f)
    )
    StandingCell(standing.played, 32.dp, ThemeColors.onSurfaceVariant)
    StandingCell(standing.win, 32.dp, ThemeColors.onSurfaceVariant)
    StandingCell(standing.draw, 32.dp, ThemeColors.onSurfaceVariant)
    StandingCell(standing.loss, 32.dp, ThemeColors.onSurfaceVariant)
    StandingCell(standing.diff, 32.dp, ThemeColors.onSurfaceVariant)
    StandingCell(standing.points, 32.dp, ThemeColors.selectedColor, FontWeight.Bold)
  }
}

@Composable
private fun StandingCell(text: String, width: androidx.compose.ui.unit.Dp, color: Color, weight: FontWeight = FontWeight.Normal) {
  Text(
    text = text,
    color = color,
    fontSize = 12.sp,
    fontWeight = weight,
    textAlign = TextAlign.Center,
    maxLines = 1,
    modifier = Modifier.width(width)
  )
}

// ── News ─────────────────────────────────────────────────────────────────────

@Composable
private fun NewsTab(viewModel: NewsViewModel) {
  val news by viewModel.news.collectAsState()
  val loading by viewModel.loading.collectAsState()
  val loadingMore by viewModel.loadingMore.collectAsState()
  val error by viewModel.error.collectAsState()
  var selectedNews by remember { mutableStateOf<NewsItem?>(null) }
  val listState = rememberLazyListState()

  LaunchedEffect(Unit) { viewModel.startIfNeeded() }
  // Pages in more news as the last visible row nears the end of the list.
  LaunchedEffect(listState, news) {
    snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }
      .collect(NewsListCollector(news) { viewModel.loadMore() })
  }

  when {
    loading && news.isEmpty() -> LoadingBox()
    error -> MessageBox(stringResource(R.string.error_network_generic)) { viewModel.refresh() }
    else -> LazyColumn(
      state = listState,
      modifier = Modifier.fillMaxSize(),
      contentPadding = PaddingValues(12.dp),
      verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
      items(
        count = news.size,
        key = NewsListKey({ it.id }, news),
        contentType = NewsListContentType({ "news" }, news),
        itemContent = NewsListItemContent(news) { selectedNews = it }
      )
      if (loadingMore) {
        item(key = "news_loading_more") { LoadingBox(Modifier.fillMaxWidth().padding(16.dp)) }
      }
    }
  }

  selectedNews?.let { item ->
    NewsDetailSheet(item) { selectedNews = null }
  }
}

fun newsCard(onClick: (NewsItem) -> Unit, item: NewsItem) = onClick(item)

@Composable
fun NewsCard(item: NewsItem, onClick: (NewsItem) -> Unit) {
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .clip(RoundedCornerShape(12.dp))
      .background(ThemeColors.surface)
      .clickable { newsCard(onClick, item) }
  ) {
    if (item.image.isNotBlank()) {
      AsyncImage(
        model = item.image,
        contentDescription = item.title,
        contentScale = ContentScale.Crop,
        modifier = Modifier.fillMaxWidth().height(170.dp)
      )
    }
    Column(modifier = Modifier.padding(12.dp)) {
      Text(
        text = item.title,
        color = ThemeColors.onSurface,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis
      )
      if (item.desc.isNotBlank()) {
        Spacer(modifier = Modifier.height(4.dp))
        Text(
          text = item.desc,
          color = ThemeColors.onSurfaceVariant,
          fontSize = 13.sp,
          maxLines = 3,
          overflow = TextOverflow.Ellipsis
        )
      }
      if (item.date.isNotBlank()) {
        Spacer(modifier = Modifier.height(6.dp))
        Text(text = item.date, color = ThemeColors.muted, fontSize = 11.sp)
      }
    }
  }
}

// ── Shared ───────────────────────────────────────────────────────────────────

@Composable
private fun LoadingBox(modifier: Modifier = Modifier.fillMaxSize()) {
  Box(modifier = modifier, contentAlignment = Alignment.Center) {
    CircularProgressIndicator(color = ThemeColors.progressIndicatorColor)
  }
}

@Composable
private fun MessageBox(message: String, onRetry: () -> Unit) {
  Box(modifier = Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
      Text(text = message, color = ThemeColors.onSurfaceVariant, fontSize = 14.sp, textAlign = TextAlign.Center)
      Spacer(modifier = Modifier.height(12.dp))
      Button(
        onClick = onRetry,
        colors = ButtonDefaults.buttonColors(containerColor = ThemeColors.primary)
      ) {
        Text(stringResource(R.string.action_retry), color = Color.White)
      }
    }
  }
}
