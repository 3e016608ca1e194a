/*
 * A one-line home section title that fills the spare width and ends in a "See all" text button
 * with a trailing arrow; the button only forwards clicks to onViewAll. The start padding is 16dp
 * and the end padding only 4dp because the button's own padding keeps its text off the edge.
 */
package app.core

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.TextButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import norrarix.ott.R

/** A home section title with a "See all" link that opens the section's full list. */
@Composable
fun compactSectionHeader(title: String, onViewAll: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp, top = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the title whatever the button leaves, so a long title ends in an
        // ellipsis instead of pushing the button off the row.
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
        TextButton(onClick = onViewAll) {
            Text(stringResource(R.string.action_see_all), style = MaterialTheme.typography.labelLarge)
            // Decorative only: the button's text already says what it does, so the arrow has no
            // content description.
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
        }
    }
}
