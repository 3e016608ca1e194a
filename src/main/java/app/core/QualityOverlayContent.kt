/*
 * Draws a picker overlay for choosing a stream quality or, through a nested sub-menu, a dubbed
 * audio language. A fixed header shows an icon and a title chosen by isDubMode, plus a spinner
 * while isLoading is set. A LazyColumn below lists either the dub entries or the quality entries.
 * isDubMode is state owned by the caller: the dub entry sets it to true and the back entry sets it
 * to false, so the view switches without any callback. Choices of real options are reported
 * through onQualitySelected and onDubSelected.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HighQuality
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import norrarix.ott.data.remote.aflaam.ServerGroup

/**
 * Both dubOptions and qualityOptions are keyed by OptionItem.key, so keys must be unique within
 * each list, because the lazy list rejects duplicate keys at runtime. They must also differ from
 * the fixed item keys used below.
 */
@Composable
fun ColumnScope.QualityOverlayContent(
    listState: LazyListState,
    hasDubTracks: Boolean,
    qualityOptions: List<OptionItem>,
    serverGroup: ServerGroup,
    onQualitySelected: (OptionItem) -> Unit,
    onDubSelected: (OptionItem) -> Unit,
    dubOptions: List<OptionItem>,
    hasHdOption: Boolean,
    hasAutoOption: Boolean,
    onDismiss: () -> Unit,
    isLoading: Boolean,
    isDubMode: MutableState<Boolean>,
    focusRequester: FocusRequester,
) {
    // The outer column puts a header that does not scroll above the list, so the title and hint
    // stay in place while the options scroll.
    Column(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(28.dp)
                .padding(bottom = 0.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // ── Header ───────────────────────────────────────────────────────
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon and the title both read isDubMode, so flipping that state from an
                // option row redraws the header as well.
                Icon(
                    imageVector = if (isDubMode.value) Icons.Filled.Translate else Icons.Filled.HighQuality,
                    contentDescription = null,
                    tint = ThemeColors.accent,
                    modifier = Modifier.size(26.dp),
                )
                Text(
                    text = stringResource(
                        if (isDubMode.value) norrarix.ott.R.string.picker_choose_dub
                        else norrarix.ott.R.string.picker_choose_quality,
                    ),
                    color = Color.White, fontWeight = FontWeight.ExtraBold, fontSize = 20.sp,
                )
                if (isLoading) {
                    // The weighted spacer takes the leftover row width and pushes the spinner to
                    // the far end. It is added only while loading, so at other times the row holds
                    // just the icon and the title.
                    Spacer(Modifier.weight(1f))
                    CircularProgressIndicator(
                        color = ThemeColors.accent,
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp,
                    )
                }
            }
            Text(
                text = stringResource(norrarix.ott.R.string.picker_hint_nav_ok),
                color = Color.White.copy(alpha = 0.4f), fontSize = 12.sp,
                modifier = Modifier.padding(bottom = 4.dp),
            )
        }

        // ── Option list (only one column visible at a time) ──────────────
        LazyColumn(
            modifier = Modifier
                .weight(1f, fill = false)
                .fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(start = 28.dp, end = 28.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // With weight(1f, fill = false), the list takes only the height its items need, up to
            // what remains under the header. In dub mode it shows a back row followed by
            // dubOptions; otherwise it shows the quality view.
            if (isDubMode.value) {
                // Dub sub-menu: back button + dub language options
                item("dub_back") {
                    // Going back only flips the shared flag; no selection callback runs.
                    DubBackOption(onClick = { isDubMode.value = false })
                }
                // Each dub row reports its own OptionItem through onDubSelected; what happens to
                // the overlay or to isDubMode afterwards is up to the caller.
                items(items = dubOptions, key = { it.key }) { dub ->
                    DubOption(option = dub, onClick = { onDubSelected(dub) })
                }
            } else {
                // For a server group that mixes dubbed and quality servers, an explanatory note
                // takes the place of the dub entry. This condition and the one below exclude each
                // other, so at most one of the two rows appears.
                if (serverGroup.hasMixedDubAndQuality) {
                    item("msg_no_combo") {
                        Text(
                            text = "All servers already in Arabic. Selecting Arabic will reload the server.",
                            color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp,
                            modifier = Modifier.padding(vertical = 4.dp),
                        )
                    }
                }
                // Example: hasDubTracks = true with hasMixedDubAndQuality = false shows the dub
                // entry, while the same tracks with a mixed group show only the note.
                if (hasDubTracks && !serverGroup.hasMixedDubAndQuality) {
                    item("dub_option") {
                        // This row is built from a fixed OptionItem with key "ar". Tapping it
                        // reports no choice; it opens the dub sub-menu by setting isDubMode.
                        DubOption(
                            option = OptionItem(
                                "ar",
                                "عربي مدبلج بالذكاء الاصطناعي | AI Dubbed",
                                false,
                                0,
                                ""
                            ),
                            onClick = { isDubMode.value = true },
                        )
                    }
                }
                // Quality rows follow any note or dub row, and each one reports its own OptionItem
                // through onQualitySelected.
                items(items = qualityOptions, key = { it.key }) { quality ->
                    QualityOption(
                        option = quality,
                        onClick = { onQualitySelected(quality) },
                        modifier = if (!hasHdOption && !hasAutoOption && qualityOptions.indexOf(
                                quality
                            ) == 0
                        ) {
                            // The focus requester goes on the first quality option only when
                            // neither an HD nor an auto option exists. For example, with options
                            // [720p, 480p] and both flags false, 720p gets it. indexOf compares by
                            // equality and scans the list again for each row.
                            Modifier.focusRequester(focusRequester)
                        } else {
                            // In every other case this list attaches the requester to no row.
                            Modifier
                        },
                    )
                }
            }
        }
    }
}
