/*
 * Builds the rows of a D-pad server/dub picker and holds two small helpers it uses. isExpanded
 * reads the expanded flag that the caller owns. isArabic picks out Arabic dubs by label. listItem
 * draws one focusable row and turns OK/Enter, Back and Down presses into the caller's callbacks.
 * The first row takes initial focus, and the last row keeps focus from leaving the list at the
 * bottom.
 */
package app.core

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Rows of the server / dub picker list. */
object ComposeListScreen {
    /** Whether the picker shows the dub list of a server (true) or the server list (false). */
    fun isExpanded(expanded: MutableState<Boolean>): Boolean = expanded.value

    /** An Arabic (dubbed) variant, by its label. */
    fun isArabic(item: DubVariant): Boolean {
        // Lowercasing first lets "Arabic", "ARABIC" and "arabic" all match the same checks.
        val label = item.label.lowercase()
        // A substring match covers labels such as "Arabic Dub" and the Arabic-script form, while
        // "ar" must be the whole label. So "Dub (AR)" lowercases to "dub (ar)", which holds
        // neither substring and is not exactly "ar", and returns false.
        return "arab" in label || "عرب" in label || label == "ar"
    }

    /**
     * One picker row. The first row takes [focusRequester] and asks for focus; the last one keeps
     * focus from leaving the list downwards; [active] marks a row with a dub (accent icon).
     * OK/Enter or a click runs [onClick], Back runs [onExpand].
     */
    @Composable
    fun listItem(
        title: String,
        subtitle: String?,
        focusRequester: FocusRequester?,
        isFirst: Boolean,
        isLast: Boolean,
        active: Boolean,
        onClick: () -> Any?,
        onExpand: () -> Any?,
    ) {
        // One focus flag drives the row's scale, background, icon tint and subtitle alpha
        // together.
        var focused by remember { mutableStateOf(false) }
        // A focused row grows by 3%. A damping ratio of 1 makes the spring settle without
        // overshoot, and the high stiffness keeps the change quick as focus moves row to row.
        val scale by animateFloatAsState(
            if (focused) 1.03f else 1f,
            spring(dampingRatio = 1f, stiffness = 1500f),
            label = "row",
        )
        // Order matters here. The scale layer comes before the clip, so the rounded shape scales
        // with the row. The key handler comes before clickable, so OK/Enter is consumed here and
        // onClick runs once, not also through clickable's own key handling.
        Row(
            Modifier
                .fillMaxWidth()
                .graphicsLayer { scaleX = scale; scaleY = scale }
                .clip(RoundedCornerShape(12.dp))
                .background(if (focused) ThemeColors.accent else Color.White.copy(0.05f))
                .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
                .onFocusChanged { focused = it.isFocused }
                .onPreviewKeyEvent { ev ->
                    if (ev.type != KeyEventType.KeyDown) false
                    else when (ev.key) {
                        // Only key-down is handled, so one press fires one action even though a
                        // key-up follows.
                        Key.DirectionCenter, Key.Enter -> {
                            onClick()
                            true
                        }
                        // Back is consumed so it runs onExpand instead of passing on to the
                        // screen's own back handling.
                        Key.Back -> {
                            onExpand()
                            true
                        }
                        // Returning true on the last row swallows Down, so focus stays in the
                        // list. On other rows it returns false and focus moves on normally.
                        Key.DirectionDown -> isLast
                        else -> false
                    }
                }
                .clickable { onClick() }
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A translate icon marks a row with a dub, a chevron marks any other row. The tint is
            // white when focused, the accent colour when active, and dim white otherwise.
            Icon(
                if (active) Icons.Filled.Translate else Icons.Filled.ChevronRight,
                contentDescription = null,
                tint = if (focused) Color.White else if (active) ThemeColors.accent else Color.White.copy(0.6f),
                modifier = Modifier.size(22.dp),
            )
            // weight(1f) lets the text column take the width left after the icon, so long titles
            // are ellipsized and not wrapped.
            Column(Modifier.weight(1f)) {
                Text(
                    title,
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // With no subtitle the row is a single line. When present, the subtitle is
                // brighter while the row is focused (0.85 against 0.55 alpha).
                if (subtitle != null) {
                    Text(
                        subtitle,
                        color = Color.White.copy(if (focused) 0.85f else 0.55f),
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
        // Only the first row with a requester asks for focus. LaunchedEffect(Unit) runs this once
        // when the row enters the composition, not on every recomposition.
        if (isFirst && focusRequester != null) {
            // requestFocus throws if the requester is not attached to a node yet; runCatching
            // drops that failure, and the row is then simply left unfocused.
            LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }
        }
    }
}
