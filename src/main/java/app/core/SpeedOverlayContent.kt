/*
 * Draws a playback-speed picker: a header with an icon and title, a hint line, then one focusable
 * row for each entry in SpeedOptions.playbackSpeeds. Each row keeps its own remembered focus flag,
 * and that flag drives an animated scale, the background tint and the text colour. The row holding
 * the current speed gets a check mark and bold text. Key events go to a KeyNavHandler built from
 * the row index and the shared focusRequesters array, and clicks go to a SpeedClickLambda; both
 * are handed onSpeedSelected and the row's speed.
 */
package app.core

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import norrarix.ott.R

class SpeedOverlayContent(
    val selectedSpeed: Float,
    val focusRequesters: Array<FocusRequester>,
    val onSpeedSelected: (Float) -> Unit,
    val onDismiss: () -> Unit,
) {

    /**
     * Builds its own Column; KeyNavHandler receives that inner Column's scope (this@Column), not
     * the scope argument.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Speed, contentDescription = null, modifier = Modifier.size(22.dp), tint = ThemeColors.primaryColor)
                Text(
                    stringResource(R.string.picker_playback_speed),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
            Text(
                stringResource(R.string.picker_hint_nav_ok_back),
                modifier = Modifier.padding(bottom = 8.dp),
                color = Color.White.copy(alpha = 0.38f),
                fontSize = 11.sp,
            )
            // index is the row's position in playbackSpeeds and also indexes focusRequesters, so
            // that array needs at least as many entries as there are speeds. Selection uses exact
            // float equality, so a check mark appears only when selectedSpeed equals a listed
            // value exactly.
            SpeedOptions.playbackSpeeds.forEachIndexed { index, speed ->
                val selected = speed == selectedSpeed
                // Focus drives the item's scale and highlight
                val focused = remember { mutableStateOf(false) }
                // Springs between 1.0 and 1.03 as focus changes; a damping ratio of 0.5 lets it
                // overshoot slightly before settling.
                val scale = animateFloatAsState(
                    targetValue = if (focused.value) 1.03f else 1.0f,
                    animationSpec = spring(dampingRatio = 0.5f),
                    label = "ss",
                )
                // Keyed on the State object rather than its value, so the layer block is not
                // rebuilt on every animation frame.
                val layer = remember(scale) { StateLambda(scale, 20) }
                // Focus wins over selection: a focused row gets a 22% primary tint, a selected
                // unfocused row 10%, and any other row a faint white.
                val backgroundColor = if (focused.value) {
                    ThemeColors.primaryColor.copy(alpha = 0.22f)
                } else if (selected) {
                    ThemeColors.primaryColor.copy(alpha = 0.1f)
                } else {
                    Color.White.copy(alpha = 0.05f)
                }
                // Both handlers share this row's focused flag; one is used for drawing and the
                // other for tracking focus changes.
                val drawFocus = remember { FocusStateHandler(9, focused) }
                val trackFocus = remember { FocusStateHandler(10, focused) }
                // The callbacks are remember keys, so a parent passing new lambdas gets a new
                // handler instead of keeping stale ones.
                val keyHandler = remember(index, focusRequesters, onSpeedSelected, speed, onDismiss) {
                    KeyNavHandler(index, this@Column, onSpeedSelected, speed, onDismiss, focusRequesters)
                }
                val clickHandler = remember(onSpeedSelected, speed) { SpeedClickLambda(speed, onSpeedSelected) }
                // Order matters: graphicsLayer comes first so the scale also applies to the
                // rounded clip, background and focus drawing, and padding comes last so the whole
                // padded area stays clickable and tinted.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .graphicsLayer(layer)
                        .let { CardModifiers.rounded(it, 10.dp) }
                        .background(backgroundColor)
                        .drawBehind(drawFocus)
                        .onFocusChanged(trackFocus)
                        .focusRequester(focusRequesters[index])
                        .onKeyEvent(keyHandler)
                        .clickable(onClick = clickHandler)
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Fixed-size slot so the labels line up whether or not the check mark is shown
                    Box(modifier = Modifier.size(16.dp), contentAlignment = Alignment.Center) {
                        if (selected) {
                            Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(16.dp), tint = ThemeColors.primaryColor)
                        }
                    }
                    // Float.toString keeps a decimal, so 1.5f shows as "1.5x" and 1.0f as "1.0x".
                    val text = speed.toString() + "x"
                    val textColor = if (focused.value || selected) Color.White else Color.White.copy(alpha = 0.7f)
                    val weight = if (selected) FontWeight.Bold else FontWeight.Normal
                    Text(
                        text,
                        modifier = Modifier.weight(1f),
                        color = textColor,
                        fontSize = 15.sp,
                        fontWeight = weight,
                    )
                    // Only the 1.0 row carries the extra "normal" label.
                    if (speed == 1.0f) {
                        Text(
                            stringResource(R.string.playback_speed_normal),
                            color = Color.White.copy(alpha = 0.35f),
                            fontSize = 11.sp,
                        )
                    }
                }
            }
        }
    }
}
