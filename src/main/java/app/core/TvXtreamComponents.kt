/*
 * Provides the composables the TV Xtream screens are built from: an icon tile, a title row with an
 * optional badge and trailing part, loading and success visuals, dialog texts, stat boxes, a
 * two-button dialog row and a focusable playlist row. Colours come from ThemeColors plus
 * translucent white, and descriptionColor is shared by dialog bodies, stat labels and the expiry
 * date. The playlist row keeps focus and a long-press flag in remembered state and reads remote
 * keys before its click handler. Top-level helpers draw a playlist's name, active badge, expiry
 * date and counts.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.SettingsEthernet
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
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
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.DateFormat
import java.util.Date
import norrarix.ott.data.catalog.user.UserPlaylist

/** Building blocks of the TV Xtream screens: tiles, rows, dialog parts and the playlist row. */
object TvXtreamComponents {
    /**
     * Seventy percent white for secondary text; PlaylistExpiry also falls back to it when the row
     * is neither focused nor expired.
     */
    val descriptionColor = Color.White.copy(alpha = 0.7f)

    /** A 44dp rounded square of [bg] with [icon] tinted [iconTint] in its middle. */
    @Composable
    fun iconTile(icon: ImageVector, iconTint: Color, bg: Color) {
        // clip comes before background, so the fill is drawn inside the rounded 12dp corners.
        Box(
            Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(bg),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, contentDescription = null, tint = iconTint, modifier = Modifier.size(24.dp))
        }
    }

    /** The name, then the optional badge right after it, then the optional trailing part at the end. */
    @Composable
    fun titleRow(
        name: @Composable () -> Unit,
        badge: (@Composable () -> Unit)?,
        trailing: (@Composable () -> Unit)?,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight with fill false caps the name at its share of the free width without
            // stretching a short name, so a long name cannot push the badge or trailing part out.
            Box(Modifier.weight(1f, fill = false)) { name() }
            if (badge != null) {
                // The 8dp gap is added only when a badge is given, so a row without one has no
                // stray space after the name.
                Spacer(Modifier.width(8.dp))
                badge()
            }
            if (trailing != null) {
                // Weighted like the name box, this spacer claims a share of the free width before
                // the trailing part; the fixed 8dp spacer after it keeps a gap even when little
                // width is left.
                Spacer(Modifier.weight(1f))
                Spacer(Modifier.width(8.dp))
                trailing()
            }
        }
    }

    /** Small pill marking the playlist in use. */
    @Composable
    fun activeChip() {
        // Padding comes after background, so the accent fill covers the padding and forms the pill
        // around the text.
        Text(
            text = "Active",
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(ThemeColors.accent)
                .padding(horizontal = 8.dp, vertical = 2.dp),
        )
    }

    /**
     * A 64dp ring centred in an 88dp box, the same outer size as successBadge, so swapping one for
     * the other keeps the same footprint.
     */
    @Composable
    fun loadingRing() {
        Box(Modifier.size(88.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(
                color = ThemeColors.accent,
                strokeWidth = 4.dp,
                modifier = Modifier.size(64.dp),
            )
        }
    }

    /**
     * A circle of 14% accent behind a 46dp check, sized to match loadingRing.
     */
    @Composable
    fun successBadge() {
        Box(
            Modifier
                .size(88.dp)
                .background(ThemeColors.accent.copy(alpha = 0.14f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.CheckCircle, null, Modifier.size(46.dp), tint = ThemeColors.accent)
        }
    }

    /**
     * Centred so a title wrapping over several lines stays aligned with the centred dialog body.
     */
    @Composable
    fun dialogTitle(text: String) {
        Text(
            text = text,
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }

    /**
     * Uses descriptionColor, making body text dimmer than the white title.
     */
    @Composable
    fun dialogBody(text: String) {
        Text(
            text = text,
            color = descriptionColor,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )
    }

    /**
     * Shows no progress value, only ongoing work; clip rounds the ends of the 4dp bar.
     */
    @Composable
    fun indeterminateBar() {
        LinearProgressIndicator(
            modifier = Modifier
                .fillMaxWidth()
                .height(4.dp)
                .clip(RoundedCornerShape(2.dp)),
            color = ThemeColors.accent,
            trackColor = Color.White.copy(alpha = 0.1f),
        )
    }

    /** A big number over its label, e.g. "1200" over "Channels". */
    @Composable
    fun statBox(value: String, label: String, modifier: Modifier) {
        // The caller's modifier comes first, so a weight or width it carries applies before the
        // rounding and fill.
        Column(
            modifier
                .clip(RoundedCornerShape(14.dp))
                .background(Color.White.copy(alpha = 0.06f))
                .padding(vertical = 14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(value, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
            Text(label, color = descriptionColor, fontSize = 12.sp)
        }
    }

    /** The primary button (icon and label, takes [requester]) next to a plain secondary one. */
    @Composable
    fun dialogButtons(
        requester: FocusRequester,
        primaryLabel: String,
        primaryIcon: ImageVector,
        onPrimary: () -> Unit,
        secondaryLabel: String,
        onSecondary: () -> Unit,
    ) {
        // Both buttons take weight 1f, so they split the width equally after the 12dp gap.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Only the primary button takes the requester, so a caller's requestFocus lands on it.
            DialogButton(primaryLabel, primaryIcon, onPrimary, Modifier.weight(1f).focusRequester(requester))
            DialogButton(secondaryLabel, null, onSecondary, Modifier.weight(1f))
        }
    }

    @Composable
    private fun DialogButton(label: String, icon: ImageVector?, onClick: () -> Unit, modifier: Modifier) {
        // Each button keeps its own focus flag, which switches its fill to the accent colour.
        var focused by remember { mutableStateOf(false) }
        // onFocusChanged sits before clickable so it observes the focus target clickable adds;
        // placed after it, it would see no focus target.
        Row(
            modifier
                .clip(RoundedCornerShape(12.dp))
                .background(if (focused) ThemeColors.accent else Color.White.copy(alpha = 0.08f))
                .onFocusChanged { focused = it.isFocused }
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the primary button passes an icon; the secondary passes null and shows text
            // alone.
            if (icon != null) {
                Icon(icon, null, Modifier.size(18.dp), tint = Color.White)
                Spacer(Modifier.width(8.dp))
            }
            Text(label, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        }
    }

    /**
     * One saved playlist. OK/Enter or a click runs [onSelect], the menu key or a long press of
     * OK runs [onSecondaryAction]; moving left returns focus to [sectionRequester].
     */
    @JvmStatic
    @Composable
    fun PlaylistRow(
        playlist: UserPlaylist,
        isSelected: Boolean,
        focusRequester: FocusRequester,
        sectionRequester: FocusRequester,
        onSelect: () -> Unit,
        onSecondaryAction: () -> Unit,
    ) {
        // focused drives the colours below; longPressed carries a long press over to the click
        // that follows its release.
        var focused by remember { mutableStateOf(false) }
        var longPressed by remember { mutableStateOf(false) }
        // Both whens cover all three playlist types, so every type gets an icon and a label.
        val icon = when (playlist.type) {
            UserPlaylist.Type.XTREAM -> Icons.Filled.Dns
            UserPlaylist.Type.M3U -> Icons.Filled.Link
            UserPlaylist.Type.MAC -> Icons.Filled.SettingsEthernet
        }
        val title = when (playlist.type) {
            UserPlaylist.Type.XTREAM -> "Xtream"
            UserPlaylist.Type.M3U -> "M3U"
            UserPlaylist.Type.MAC -> "MAC"
        }
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(
                    when {
                        // Focus takes precedence: a focused row is full accent whether selected or
                        // not, and an unfocused selected row is 15% accent with a 60% accent
                        // border.
                        focused -> ThemeColors.accent
                        isSelected -> ThemeColors.accent.copy(alpha = 0.15f)
                        else -> Color.White.copy(alpha = 0.05f)
                    }
                )
                .border(
                    1.dp,
                    if (isSelected && !focused) ThemeColors.accent.copy(alpha = 0.6f) else Color.Transparent,
                    RoundedCornerShape(14.dp),
                )
                .focusRequester(focusRequester)
                .focusProperties { left = sectionRequester }
                .onFocusChanged { focused = it.isFocused }
                .onPreviewKeyEvent { ev ->
                    when {
                        // The menu key acts on release and returns true, so no other handler
                        // receives that event.
                        ev.key == Key.Menu && ev.type == KeyEventType.KeyUp -> {
                            onSecondaryAction()
                            true
                        }
                        (ev.key == Key.DirectionCenter || ev.key == Key.Enter) &&
                            ev.type == KeyEventType.KeyDown && ev.nativeKeyEvent.isLongPress -> {
                            // Holding OK sends repeated KeyDown events, and the one flagged
                            // isLongPress sets the flag and runs the secondary action.
                            longPressed = true
                            onSecondaryAction()
                            true
                        }
                        (ev.key == Key.DirectionCenter || ev.key == Key.Enter) &&
                            ev.type == KeyEventType.KeyDown && ev.nativeKeyEvent.repeatCount == 0 -> {
                            // A fresh press (repeatCount 0) clears the flag and returns false so
                            // clickable still sees the press. A short tap: down clears, release
                            // selects; a hold: down clears, long press sets, release only clears.
                            longPressed = false
                            false
                        }
                        else -> false
                    }
                }
                // The release of a long press still reaches clickable, which ends its press, but
                // does not select the playlist.
                .clickable { if (longPressed) longPressed = false else onSelect() },
        ) {
            // focused is passed down so the content can switch its colours when the row turns
            // accent.
            PlaylistRowContent(icon, isSelected, playlist, title, focused)
        }
    }
}

/**
 * One line, ellipsised, so a long playlist name does not wrap the row.
 */
@Composable
internal fun PlaylistName(playlist: UserPlaylist) {
    Text(
        text = playlist.name,
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * The same pill as activeChip, used for the playlist in use.
 */
@Composable
internal fun HighlightBadge() = TvXtreamComponents.activeChip()

/** The expiry date; red once it has passed. */
@Composable
internal fun PlaylistExpiry(playlist: UserPlaylist, focused: Boolean) {
    // expiresAt is in epoch seconds, as the Xtream exp_date and the portal end date give it.
    val expiresAtMs = playlist.expiresAt * 1000L
    // Seconds times 1000 gives milliseconds, e.g. 1_700_000_000 becomes 1_700_000_000_000;
    // compared with the clock only when this recomposes.
    val expired = expiresAtMs < System.currentTimeMillis()
    // DateFormat MEDIUM formats in the device's default locale and time zone.
    Text(
        text = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(expiresAtMs)),
        color = when {
            // White wins on a focused row so the date stays readable on the accent background,
            // even when expired.
            focused -> Color.White
            expired -> ThemeColors.error
            else -> TvXtreamComponents.descriptionColor
        },
        fontSize = 12.sp,
        maxLines = 1,
    )
}

/** Channel and package counts of a loaded playlist. */
@Composable
internal fun PlaylistDetails(playlist: UserPlaylist, focused: Boolean) {
    // Counts are brighter on a focused row, where the background is the full accent colour.
    val color = Color.White.copy(alpha = if (focused) 0.85f else 0.55f)
    Text("${playlist.liveChannels} channels", color = color, fontSize = 12.sp)
    // The channel count is always shown, even at 0; the package line appears only for a positive
    // count.
    if (playlist.packages > 0) {
        Text("${playlist.packages} packages", color = color, fontSize = 12.sp)
    }
}
