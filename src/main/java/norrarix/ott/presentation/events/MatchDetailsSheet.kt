/*
 * Shows one match in a modal bottom sheet: the teams around the score or kickoff time, a two-tab
 * row, then either the details rows or the lineup. When the match has a URL, a LaunchedEffect
 * fetches its details into remembered state while a spinner shows, and detailsSheetItems then adds
 * channel and info rows straight into the sheet's lazy list. The lineup tab hands the tab, lineup
 * and loading holders to MatchDetailsSheetLineup. LineupTab, LineupSide and PlayerRow draw two
 * team columns, each with its starters and then its substitutes. Sheet state is keyed on the match
 * id, so another match starts fresh on tab 0.
 */
package norrarix.ott.presentation.events

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/** Bottom sheet of one match: the score header, then its details and lineup tabs. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MatchDetailsSheet(match: YsMatchItem, onDismiss: () -> Unit) {
  // The palette is written out as literals here and again in detailsSheetItems and LineupTab, so a
  // colour change has to be made in each copy.
  val ColorBackground = Color(0xFF0F172A)
  val ColorHighlight = Color(0xFFFACC15)
  val ColorTextPrimary = Color(0xFFF8FAFC)
  val ColorTextSecondary = Color(0xFF94A3B8)

  // Tab 0 is details and tab 1 the lineup, in the order of the pairs given to EventsTabs; any
  // value other than 1 shows the details branch.
  val selectedTab = remember(match.id) { mutableIntStateOf(0) }
  val details = remember(match.id) { mutableStateOf<MatchDetailModel?>(null) }
  // Starts true only when there is a URL to fetch, so a match without one never shows the spinner
  // and goes straight to the fallback rows.
  val loadingDetails = remember(match.id) { mutableStateOf(match.matchUrl.isNotBlank()) }
  // Held at sheet level rather than inside the lineup item, which leaves the list whenever tab 0
  // is chosen, so these values outlive a tab switch.
  val lineup = remember(match.id) { mutableStateOf<MatchLineupModel?>(null) }
  val loadingLineup = remember(match.id) { mutableStateOf(false) }

  // Keyed on the URL, so it reruns only when the URL changes; loadingDetails is cleared after the
  // if, not inside it, so loading also ends for a blank URL.
  LaunchedEffect(match.matchUrl) {
    if (match.matchUrl.isNotBlank()) {
      details.value = MatchDetailsRepository.getDetails(match.matchUrl)
    }
    loadingDetails.value = false
  }

  ModalBottomSheet(onDismissRequest = onDismiss, containerColor = ColorBackground) {
    LazyColumn(
      modifier = Modifier.fillMaxWidth(),
      contentPadding = PaddingValues(bottom = 24.dp),
      verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
      // Header: both teams around the score or the kickoff time.
      item(key = "header") {
        // Both team columns get weight 1 around a fixed 110dp centre, so the score stays centred
        // whatever the name lengths.
        Row(
          modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
          verticalAlignment = Alignment.CenterVertically
        ) {
          SheetTeam(match.homeName, match.homeLogo, ColorTextPrimary, Modifier.weight(1f))
          Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.width(110.dp)) {
            // Falls back from score to kickoff time to a dash: a null score with a blank time
            // shows "-".
            Text(
              text = match.score ?: match.time.ifBlank { "-" },
              color = ColorTextPrimary,
              fontSize = 24.sp,
              fontWeight = FontWeight.Bold
            )
            if (match.isLive) {
              // A live match shows its minute with an apostrophe, e.g. minute 67 gives 67', and
              // shows its uppercased status when minute is null.
              Text(text = match.minute?.let { "$it'" } ?: match.status.uppercase(), color = ColorHighlight, fontSize = 12.sp)
            }
            if (match.leagueName.isNotBlank()) {
              Text(
                text = match.leagueName,
                color = ColorTextSecondary,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
              )
            }
          }
          SheetTeam(match.awayName, match.awayLogo, ColorTextPrimary, Modifier.weight(1f))
        }
      }

      // TabRow reads its index from selectedTab, the same holder EventsTabs receives; the first
      // label and icon pair is tab 0.
      item(key = "tabs") {
        TabRow(
          selectedTabIndex = selectedTab.intValue,
          containerColor = ColorBackground,
          contentColor = ColorHighlight
        ) {
          EventsTabs(
            listOf("التفاصيل" to Icons.Filled.Info, "التشكيلة" to Icons.Filled.Groups),
            selectedTab
          )
        }
      }

      // The lineup branch is checked first, so it shows even while details are still loading; the
      // spinner belongs to tab 0 only.
      if (selectedTab.intValue == 1) {
        item(key = "lineup") {
          Column { MatchDetailsSheetLineup(match, selectedTab, lineup, loadingLineup) }
        }
      } else if (loadingDetails.value) {
        item(key = "loading") {
          Box(modifier = Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(modifier = Modifier.size(32.dp), color = ColorHighlight, strokeWidth = 3.dp)
          }
        }
      } else {
        // The list row's own channel stands in when the page gave none.
        val d = details.value
        // When details carry no channels, their matchInfo pairs are kept beside the single
        // fallback channel; with d null there are no info rows, so the tab shows one channel card
        // and nothing else.
        val model = if (d != null && d.channels.isNotEmpty()) d
        else MatchDetailModel(d?.matchInfo.orEmpty(), listOf(ChannelEntry(match.channel, match.commentator)))
        // Rows go into this same LazyListScope rather than a nested list, so they scroll with the
        // header and tabs.
        model.detailsSheetItems(this)
      }
    }
  }
}

/** Rows of the details tab: each channel with its commentator, then the match info pairs. */
fun MatchDetailModel.detailsSheetItems(scope: LazyListScope) {
  // Each channel becomes one lazy item holding its two rows, then each info pair one item; two
  // channels and three pairs give five items, and empty lists add none.
  val card = Color(0xFF1E293B)
  val textPrimary = Color(0xFFF8FAFC)
  val textSecondary = Color(0xFF94A3B8)
  scope.items(channels.size) { i ->
    Column(modifier = Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
      InfoRow("القناة", channels[i].channel, card, textPrimary, textSecondary)
      InfoRow("المعلق", channels[i].commentator, card, textPrimary, textSecondary)
    }
  }
  scope.items(matchInfo.size) { i ->
    Box(modifier = Modifier.padding(horizontal = 16.dp)) {
      InfoRow(matchInfo[i].first, matchInfo[i].second, card, textPrimary, textSecondary)
    }
  }
}

/**
 * The logo is fitted, not cropped, into 52dp and uses the team name as its description; names wrap
 * to two lines and are cut after that without an ellipsis.
 */
@Composable
private fun SheetTeam(name: String, logo: String, color: Color, modifier: Modifier) {
  Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
    AsyncImage(model = logo, contentDescription = name, contentScale = ContentScale.Fit, modifier = Modifier.size(52.dp))
    Spacer(modifier = Modifier.height(6.dp))
    Text(text = name, color = color, fontSize = 14.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, maxLines = 2)
  }
}

/**
 * The label sits in a fixed 110dp column and the value takes the remaining width, so the values of
 * stacked rows start at the same offset.
 */
@Composable
private fun InfoRow(label: String, value: String, card: Color, textPrimary: Color, textSecondary: Color) {
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .clip(RoundedCornerShape(10.dp))
      .background(card)
      .padding(horizontal = 12.dp, vertical = 10.dp),
    verticalAlignment = Alignment.CenterVertically
  ) {
    Text(text = label, color = textSecondary, fontSize = 13.sp, modifier = Modifier.width(110.dp))
    Text(text = value, color = textPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f))
  }
}

/** Both starting elevens side by side, then the substitutes of each side. */
@Composable
fun LineupTab(
  homePlayers: List<LineupPlayer>,
  awayPlayers: List<LineupPlayer>,
  homeFormation: String,
  awayFormation: String,
  isLive: Boolean,
  highlight: Color,
) {
  // Player lists are passed whole; each LineupSide splits its own players and takes half the
  // width.
  val textPrimary = Color(0xFFF8FAFC)
  val textSecondary = Color(0xFF94A3B8)
  Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
    if (isLive) {
      Text(text = "مباشر", color = highlight, fontSize = 12.sp, fontWeight = FontWeight.Bold)
      Spacer(modifier = Modifier.height(6.dp))
    }
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
      LineupSide(homePlayers, homeFormation, highlight, textPrimary, textSecondary, Modifier.weight(1f))
      LineupSide(awayPlayers, awayFormation, highlight, textPrimary, textSecondary, Modifier.weight(1f))
    }
  }
}

@Composable
private fun LineupSide(
  players: List<LineupPlayer>,
  formation: String,
  highlight: Color,
  textPrimary: Color,
  textSecondary: Color,
  modifier: Modifier,
) {
  Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
    if (formation.isNotBlank()) {
      Text(text = formation, color = highlight, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
    // partition puts matching players first, so subs gets those with isSub and starters the rest,
    // each in list order; e.g. [A, B sub, C] gives starters A, C and subs B.
    val (subs, starters) = players.partition { it.isSub }
    for (p in starters) PlayerRow(p, highlight, textPrimary, textSecondary)
    // The substitutes heading and its gap appear only when the side has at least one substitute.
    if (subs.isNotEmpty()) {
      Spacer(modifier = Modifier.height(6.dp))
      Text(text = "البدلاء", color = textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
      for (p in subs) PlayerRow(p, highlight, textPrimary, textSecondary)
    }
  }
}

@Composable
private fun PlayerRow(player: LineupPlayer, highlight: Color, textPrimary: Color, textSecondary: Color) {
  Row(verticalAlignment = Alignment.CenterVertically) {
    // A blank URL skips both the photo and its spacer; 12dp corners on a 24dp square make the
    // photo a circle.
    if (player.imageUrl.isNotBlank()) {
      AsyncImage(
        model = player.imageUrl,
        contentDescription = player.name,
        contentScale = ContentScale.Crop,
        modifier = Modifier.size(24.dp).clip(RoundedCornerShape(12.dp))
      )
      Spacer(modifier = Modifier.width(6.dp))
    }
    // The fixed 22dp width keeps names aligned across rows whose numbers differ in length.
    Text(text = player.number, color = highlight, fontSize = 12.sp, modifier = Modifier.width(22.dp))
    Column(modifier = Modifier.weight(1f)) {
      Text(
        text = if (player.isCaptain) "${player.name} (C)" else player.name,
        color = textPrimary,
        fontSize = 13.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
      )
      val position = player.positionAr.ifBlank { player.position }
      if (position.isNotBlank()) {
        Text(text = position, color = textSecondary, fontSize = 11.sp, maxLines = 1)
      }
    }
  }
}

/**
 * Centred placeholder of an icon, a bold line and a subtitle; the icon has no content description,
 * so accessibility services read only the two texts.
 */
@Composable
fun EmptyState(
  text: String,
  subtitle: String,
  textPrimary: Color,
  textSecondary: Color,
  highlight: Color,
) {
  Column(
    modifier = Modifier.fillMaxWidth().padding(32.dp),
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    Icon(Icons.Filled.Groups, contentDescription = null, tint = highlight, modifier = Modifier.size(40.dp))
    Spacer(modifier = Modifier.height(12.dp))
    Text(text = text, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    Spacer(modifier = Modifier.height(4.dp))
    Text(text = subtitle, color = textSecondary, fontSize = 13.sp, textAlign = TextAlign.Center)
  }
}
