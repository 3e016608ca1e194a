/*
 * Collects the matches view model's UI state and selected day, and asks the view model once to
 * start. It lays out day chips over a body chosen by that state. A chip click goes back through
 * selectDay. The body shows a spinner, an error text, an empty-day notice or the match rows. The
 * rows come from a remembered ComposeLambdaDispatcher built from the flattened match list and a
 * shared focus requester.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import norrarix.ott.R
import norrarix.ott.presentation.events.MatchDay
import norrarix.ott.presentation.events.MatchesUiState
import norrarix.ott.presentation.events.MatchesViewModel

/**
 * "tv_events": the day's matches for the remote. Day chips across the top; below, one focusable
 * row per match, league by league, the first row taking focus when the list arrives.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun TvEventsScreen(modifier: Modifier?, viewModel: MatchesViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsState()
    val selectedDay by viewModel.selectedDay.collectAsState()
    val firstRow = remember { FocusRequester() }
    // Keyed on Unit, the start call runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { viewModel.startIfNeeded(false) }

    // A null modifier falls back to the plain Modifier.
    Column((modifier ?: Modifier).fillMaxSize().background(ThemeColors.background)) {
        Row(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            MatchDay.entries.forEach { day ->
                FilterChip(
                    selected = day == selectedDay,
                    onClick = { if (day != selectedDay) viewModel.selectDay(day) },
                    label = { Text(day.label) },
                )
            }
        }
        // state is a delegated property, which Kotlin cannot smart-cast, so it is copied into s
        // first.
        when (val s = state) {
            is MatchesUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = ThemeColors.accent)
            }
            is MatchesUiState.Error -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(s.message, color = Color.White)
            }
            is MatchesUiState.Success -> {
                // Each league value is a pair whose second part holds that league's matches.
                // Flattening keeps the map's iteration order, so two leagues with 3 and 2 matches
                // give 5 rows in league order. remember(s) does this once per state.
                val matches = remember(s) { s.matchesByLeague.values.flatMap { it.second } }
                if (matches.isEmpty()) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // The empty notice names the selected day through its label.
                        Text(stringResource(R.string.events_no_matches_on_date, selectedDay.label), color = Color.White)
                    }
                } else {
                    // This runs again whenever a new match list arrives and requests focus through
                    // firstRow. runCatching swallows a failed request instead of crashing.
                    LaunchedEffect(matches) { runCatching { firstRow.requestFocus() } }
                    // The cast needs the UNCHECKED_CAST suppression on the function, and
                    // remember(matches) builds new row content only when the list changes.
                    val rows = remember(matches) { ComposeLambdaDispatcher(matches, firstRow, 9) as LazyListScope.() -> Unit }
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = 24.dp),
                        content = rows,
                    )
                }
            }
        }
    }
}
