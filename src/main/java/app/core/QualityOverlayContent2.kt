/*
 * Renders the quality picker overlay: a header with an icon, a title and a dimmed navigation hint,
 * then a list filled by qualityPickerItems with the caller's items, query, focus requesters and
 * callbacks. The caller owns listState and focusRequesters, so this composable keeps no state of
 * its own and only arranges what it is given.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HighQuality
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import norrarix.ott.R

@Composable
internal fun QualityOverlayContent(
    listState: LazyListState,
    items: List<PickerItem2>,
    query: String,
    focusRequesters: Array<FocusRequester>,
    onSelect: (PickerItem2) -> Unit,
    onDismiss: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The two paddings add up, so the header gets 24 dp on three sides and 36 dp below, on top
        // of the list's own 4 dp top padding.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp)
                .padding(bottom = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The content description is null because the title beside the icon already names
                // the overlay.
                Icon(
                    imageVector = Icons.Filled.HighQuality,
                    contentDescription = null,
                    tint = ThemeColors.accent,
                    modifier = Modifier.size(24.dp),
                )
                Text(
                    text = stringResource(R.string.picker_choose_quality),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
            // Alpha 0.38 dims the hint so it reads as secondary to the white title above.
            Text(
                text = stringResource(R.string.picker_hint_nav_ok_back),
                color = Color.White.copy(alpha = 0.38f),
                fontSize = 11.sp,
                modifier = Modifier.padding(top = 8.dp),
            )
        }

        // weight(1f, fill = false) lets the list take at most the height left under the header
        // without being stretched to fill it: a short list stays as tall as its rows, and a long
        // one scrolls inside the remaining space.
        LazyColumn(
            state = listState,
            modifier = Modifier
                .weight(1f, fill = false)
                .fillMaxWidth(),
            contentPadding = PaddingValues(start = 24.dp, top = 4.dp, end = 24.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            qualityPickerItems(items, query, focusRequesters, onSelect, onDismiss)
        }
    }
}
