/*
 * Builds a full-screen dark overlay for picking a profile from a horizontal carousel, and closes
 * it when the backdrop or the top-right button is tapped. The caller owns the selection: it
 * supplies the scroll state, the fling behavior and the selected index as state. It also receives
 * every pick through onProfileSelected. The list, the items and the apply button all read that
 * same selectedIndex, so the carousel and the button label stay in step.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

@Composable
fun ProfileSwitcherContent(
    onDismiss: () -> Unit,
    edgePadding: Dp,
    itemSpacing: Dp,
    listState: LazyListState,
    flingBehavior: FlingBehavior,
    profiles: List<OptionItem>,
    onProfileSelected: (Int) -> Unit,
    profileActions: CoroutineScope,
    selectedIndex: State<Int>
) {
    // A tap anywhere on the backdrop dismisses. A fresh interaction source with a null indication
    // means the tap draws no ripple over the whole screen.
    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.Black.copy(alpha = 0.92f))
        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onDismiss), contentAlignment = Alignment.TopStart) {
        IconButton(
            onClick = onDismiss,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .statusBarsPadding()
                .padding(12.dp),
            content = closeIcon
        )
        // The column is centered in the box, so the title, carousel and button float in the middle
        // while the close button stays pinned to the corner.
        Column(modifier = Modifier.align(Alignment.Center).fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Text("Switch Profile", color = Color.White, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, style = MaterialTheme.typography.headlineSmall)
            VerticalSpacer(8, Modifier)
            Text("Swipe to browse, tap the centered profile to apply", modifier = Modifier.padding(horizontal = 32.dp), color = Color.White.copy(alpha = 0.5f), textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(40.dp))
            // The horizontal padding is (screen width minus edgePadding) / 2. For example, a 400dp
            // screen with 160dp edgePadding gives 120dp on each side, leaving a 160dp window in
            // the middle. If edgePadding exceeds the screen width, the value is clamped to zero
            // instead of going negative.
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(horizontal = ((LocalConfiguration.current.screenWidthDp.dp - edgePadding) / 2).coerceAtLeast(0.dp)),
                horizontalArrangement = Arrangement.spacedBy(itemSpacing),
                flingBehavior = flingBehavior
            ) {
                // The items get the same listState, selectedIndex and coroutine scope that this
                // screen holds, so their taps act on the shared selection.
                ProfileItemCallback(profiles, edgePadding, selectedIndex, onProfileSelected, profileActions, listState)
            }
            Spacer(Modifier.height(40.dp))
            // getOrNull turns an out-of-range or empty-list index into an empty label instead of
            // throwing.
            val profileName = profiles.getOrNull(selectedIndex.value)?.name ?: ""
            // The click reads selectedIndex at tap time, not the value from composition. It calls
            // onProfileSelected only when that index points at an existing profile.
            Button(
                onClick = { profiles.getOrNull(selectedIndex.value)?.let { onProfileSelected(selectedIndex.value) } },
                modifier = Modifier.padding(horizontal = 40.dp).fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ThemeColors.primary, contentColor = Color.White)
            ) {
                ProfileButtonLabel(profileName)
            }
        }
    }
}
