/*
 * Renders the onboarding language list through a class that is itself a function of a Composer and
 * change flags, so it can stand where a composable lambda is expected. invoke forwards to a stored
 * composable lambda that holds the LazyColumn. LanguageRow draws each row, highlighting it on
 * selection or focus. A click reports the option's id and then scrolls the list to that row.
 */
package app.core

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The onboarding language picker: one row per language in [onboardingOptions], the one in
 * [languageState] marked. spacingTop and spacingBottom pad the list's ends and listPadding
 * separates the rows, all in dp. A chosen row is reported and scrolled into place.
 */
class LanguageList(
    private val spacingTop: Float,
    private val spacingBottom: Float,
    private val listState: LazyListState,
    private val flingBehavior: FlingBehavior,
    private val onLanguageSelected: (String) -> Unit,
    private val scope: CoroutineScope,
    private val listPadding: Float,
    private val languageState: State<*>,
) : (Composer, Int) -> Unit {
    // Handed to rememberComposableLambda, which calls it with the composer; the list itself is
    // this composable lambda.
    private val content: @Composable () -> Unit = {
        LazyColumn(
            modifier = Modifier.fillMaxWidth().widthIn(max = 480.dp),
            state = listState,
            contentPadding = PaddingValues(top = spacingTop.dp, bottom = spacingBottom.dp),
            verticalArrangement = Arrangement.spacedBy(listPadding.dp),
            flingBehavior = flingBehavior,
        ) {
            // Rows are keyed by option id, so ids must be unique. The index is kept for the scroll
            // after a click.
            itemsIndexed(onboardingOptions, key = { _, option -> option.id }) { index, option ->
                LanguageRow(option.label, selected = languageState.value == option.id) {
                    onLanguageSelected(option.id)
                    // Launched in the given scope after the id is reported. animateScrollToItem
                    // brings the clicked row to the top of the list as far as scrolling allows.
                    scope.launch { listState.animateScrollToItem(index) }
                }
            }
        }
    }

    /**
     * The cast relies on a no-argument composable lambda being callable with the composer and
     * change flags at runtime; changed is passed through untouched.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (content as (Composer, Int) -> Unit)(composer, changed)
    }
}

@Composable
private fun LanguageRow(label: String, selected: Boolean, onClick: () -> Unit) {
    // Focus is kept per row, so a D-pad focused row gets the accent border like a selected one.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(16.dp)
    // Order matters here. clip comes before clickable so the press ripple keeps the rounded shape.
    // onFocusChanged sits before clickable so it observes the focus of the clickable's focus
    // target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clip(shape)
            .border(2.dp, if (selected || focused) ThemeColors.accent else Color.White.copy(alpha = 0.15f), shape)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) takes the remaining width and pushes the check icon to the end.
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            style = MaterialTheme.typography.titleMedium,
        )
        // Only the selected row gets the check; focus alone changes just the border.
        if (selected) {
            Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = ThemeColors.accent)
        }
    }
}
