/*
 * Builds the dub-track picker overlay: a header with a translate icon, title and, while loading, a
 * small spinner, then a navigation hint, then either a fixed-height message or a scrolling list of
 * track rows. The caller owns the list state, the per-row focus requesters and the focusedId
 * state. Rows write the focused track's id into focusedId and read it back to draw their focus,
 * and selecting a row hands the track to onSelect. focusRequesters is indexed by list position, so
 * it needs at least as many entries as there are items.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import norrarix.ott.R

@Composable
private fun ColumnScope.DubOverlayContent(
    items: List<DubTrack>,
    listState: LazyListState,
    languageTag: String?,
    scope: CoroutineScope,
    focusRequesters: Array<FocusRequester>,
    onSelect: (DubTrack) -> Unit,
    onBack: () -> Unit,
    loading: Boolean,
    focusedId: MutableState<String?>
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // Header block; its 24 dp padding lines up with the 24 dp side padding of the list and of
        // the empty-state box below.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp)
                .padding(bottom = 0.dp)
        ) {
            // Header
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Icon(
                    Icons.Filled.Translate,
                    contentDescription = null,
                    tint = ThemeColors.Accent,
                    modifier = Modifier.size(24.dp)
                )
                Text(
                    text = stringResource(R.string.picker_choose_dub),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                // The weighted spacer takes all free width and pushes the spinner to the row's far
                // end, so the title stays in place when loading toggles.
                Spacer(modifier = Modifier.weight(1f))
                if (loading) {
                    CircularProgressIndicator(
                        color = ThemeColors.Accent,
                        strokeWidth = 2.dp,
                        modifier = Modifier.size(18.dp)
                    )
                }
            }
            Text(
                text = stringResource(R.string.picker_hint_nav_ok_back),
                color = Color.White.copy(alpha = 0.38f),
                fontSize = 11.sp,
                modifier = Modifier.padding(top = 8.dp)
            )
        }
        // With no tracks, a 120 dp box shows a loading message while loading is true and a
        // none-available message once it is false.
        if (items.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp)
                    .padding(horizontal = 24.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = if (loading) stringResource(R.string.action_loading)
                    else stringResource(R.string.subtitles_none_for_language),
                    color = Color.White.copy(alpha = 0.5f),
                    fontSize = 13.sp
                )
            }
        } else {
            // weight(1f) gives the list the height left below the header in this column, so it
            // scrolls within that space instead of growing past it.
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentPadding = PaddingValues(
                    start = 24.dp, end = 24.dp, bottom = 24.dp
                ),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each row reuses SubtitleRow with no flag, no forced mark and no side neighbours.
                // Gaining focus stores the track id and scrolls so that row, e.g. index 5, becomes
                // the first visible item. Losing focus clears the id only if it still names this
                // track, so a neighbour that already took focus keeps its id. Closest-match
                // highlighting compares each track's languageTag with languageTag.
                itemsIndexed(items) { index, track ->
                    SubtitleRow(
                        title = track.displayName,
                        flag = null,
                        forced = false,
                        isFocused = track.id == focusedId.value,
                        isClosest = track.languageTag == languageTag,
                        onFocus = {
                            focusedId.value = track.id
                            scope.launch { listState.animateScrollToItem(index) }
                        },
                        onUnfocus = {
                            if (focusedId.value == track.id) focusedId.value = null
                        },
                        onClick = { onSelect(track) },
                        onBack = onBack,
                        focusRequester = focusRequesters[index],
                        leftRequester = null,
                        rightRequester = null,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
    }
}
