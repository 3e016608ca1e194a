/*
 * Draws one row of a lazy list for one of two pickers: a video quality picker (mode 0) or a user
 * playlist picker (mode 1). Each secondary constructor chooses the mode and stores its typed
 * arguments in untyped fields. `invoke` branches on the mode, casts the fields back and draws the
 * item at the given index. Quality rows are built here with their own focus animation, colors and
 * key handling. Playlist rows are passed to `TvXtreamComponents.PlaylistRow`, with focus
 * requesters kept per playlist id in a map the caller supplies.
 */
package app.core

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import norrarix.ott.R
import norrarix.ott.data.catalog.user.UserPlaylist
import norrarix.ott.data.remote.aflaam.VideoLink

/**
 * The mode decides how each untyped field is read. In mode 0, `focusTarget` is an
 * `Array<FocusRequester>` and `navigationData` is a `List`. In mode 1, `focusTarget` is a single
 * `FocusRequester` and `navigationData` is a `MutableMap` keyed by playlist id. Any direct call to
 * this constructor must keep that pairing, or the casts in `invoke` fail.
 */
class PickerItemContent internal constructor(
    private val mode: Int,
    private val items: List<Any>,
    private val selectedKey: String,
    private val focusTarget: Any,
    private val navigationData: Any,
    private val onSelect: (Any) -> Unit,
    private val secondaryAction: Any
) {
    /**
     * Playlist mode: the section requester becomes `focusTarget`, and the requester map becomes
     * `navigationData`.
     */
    constructor(
        playlists: List<UserPlaylist>,
        selectedId: String,
        requesters: MutableMap<String, FocusRequester>,
        sectionRequester: FocusRequester,
        onSelect: (UserPlaylist) -> Unit,
        onSecondaryAction: (UserPlaylist) -> Unit
    ) : this(1, playlists, selectedId, sectionRequester, requesters, onSelect as (Any) -> Unit, onSecondaryAction)

    /**
     * Quality mode: the per-row requester array becomes `focusTarget`, and `onDismiss` is the
     * secondary action run on Back.
     */
    constructor(
        links: List<VideoLink>,
        selectedQuality: String,
        requesters: Array<FocusRequester>,
        navigationLinks: List<*>,
        onSelect: (VideoLink) -> Unit,
        onDismiss: () -> Unit
    ) : this(0, links, selectedQuality, requesters, navigationLinks, onSelect as (Any) -> Unit, onDismiss)

    /**
     * `index` must be valid for `items`. In mode 0 it must also be valid for the requester array,
     * since each row attaches requester `[index]`.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) { if (mode == 0) {
        val link = items[index] as VideoLink
        // Matching is by quality string, so if two links share the selected quality, both rows
        // show as selected.
        val sel = link.quality == selectedKey
        // Remembered per row and set only by `onFocusChanged` below, so it drives the scale, the
        // colors and the trailing icon.
        var focused by remember { mutableStateOf(false) }
        // Grows the row to 1.03 while focused. A damping ratio of 1 settles without overshoot.
        val scale by animateFloatAsState(
            if (focused) 1.03f else 1f,
            spring(dampingRatio = 1f, stiffness = 1500f),
            label = "qs"
        )
        // Modifiers apply outside-in: the scaled, clipped background and the click and key
        // handling cover the whole row, while the trailing padding only insets the content.
        Row(
            Modifier
                .fillMaxWidth()
                .graphicsLayer { scaleX = scale; scaleY = scale }
                .clip(RoundedCornerShape(12.dp))
                .background(
                    when {
                        // Focus takes precedence over selection: a focused row gets the solid
                        // color, and a selected row that is not focused gets the same color at
                        // 0.18 alpha.
                        focused -> Color(0xFFBB1818)
                        sel -> Color(0xFFBB1818).copy(0.18f)
                        else -> Color.White.copy(0.05f)
                    }
                )
                .focusRequester((focusTarget as Array<FocusRequester>)[index])
                .onFocusChanged { focused = it.isFocused }
                .onPreviewKeyEvent { ev ->
                    if (ev.type != KeyEventType.KeyDown) false
                    else when (ev.key) {
                        // Only `KeyDown` events reach here. Returning true consumes the key, so it
                        // goes no further down the chain.
                        Key.DirectionCenter, Key.Enter -> {
                            onSelect(link)
                            true
                        }
                        // Back runs the dismiss callback from the quality constructor instead of
                        // letting the system handle the key.
                        Key.Back -> {
                            (secondaryAction as () -> Unit)()
                            true
                        }
                        // keeps focus on the last entry instead of leaving the list
                        Key.DirectionDown -> index == (navigationData as List<*>).lastIndex
                        else -> false
                    }
                }
                .clickable { onSelect(link) }
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(
                        when {
                            focused -> Color.White.copy(0.2f)
                            // The 1080p badge is tinted with the accent color whenever the row is
                            // not focused.
                            link.quality == "1080p" -> ThemeColors.Accent.copy(0.25f)
                            else -> Color.White.copy(0.07f)
                        }
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Badge text is the first four characters, uppercased: `"1080p"` becomes `"1080"`
                // and `"720p"` becomes `"720P"`.
                Text(
                    link.quality.take(4).uppercase(),
                    color = when {
                        focused -> Color.White
                        link.quality == "1080p" -> ThemeColors.Accent
                        else -> Color.White.copy(0.7f)
                    },
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Column(Modifier.weight(1f)) {
                // Three known qualities get descriptive labels; any other quality string is shown
                // unchanged.
                Text(
                    when (link.quality) {
                        "1080p" -> "Full HD · 1080p"
                        "720p" -> "HD · 720p"
                        "480p" -> "SD · 480p"
                        else -> link.quality
                    },
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal
                )
                // Only the 1080p entry carries the recommended label.
                if (link.quality == "1080p") Text(
                    stringResource(R.string.picker_label_recommended),
                    color = if (focused) Color.White else ThemeColors.Accent,
                    fontSize = 11.sp
                )
            }
            // Trailing icon: a check when selected, a play arrow when focused but not selected,
            // and none otherwise.
            if (sel) Icon(
                Icons.Filled.Check,
                null,
                Modifier.size(18.dp),
                tint = if (focused) Color.White else ThemeColors.Accent
            ) else if (focused) Icon(
                Icons.Filled.PlayArrow,
                null,
                Modifier.size(18.dp),
                tint = Color.White
            )
        }
    } else {
        // Playlist mode: the row is delegated, and only selection, focus wiring and callbacks are
        // prepared here.
        val pl = items[index] as UserPlaylist
        // Selection compares playlist ids, not display text.
        val sel = pl.id == selectedKey
        // The focus requester comes from the caller's map keyed by playlist id, so the same
        // requester is reused across recompositions and can be looked up by id outside this row.
        TvXtreamComponents.PlaylistRow(
            playlist = pl,
            isSelected = sel,
            focusRequester = (navigationData as MutableMap<String, FocusRequester>).getOrPut(pl.id) {
                // Created only the first time this id is seen; later calls return the stored
                // requester.
                FocusRequester()
            },
            sectionRequester = focusTarget as FocusRequester,
            onSelect = { onSelect(pl) },
            onSecondaryAction = { (secondaryAction as (UserPlaylist) -> Unit)(pl) }
        )
    } }
}
