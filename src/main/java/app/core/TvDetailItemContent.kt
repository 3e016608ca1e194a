/*
 * Shows a TvDetail as a padded column inside a lazy list item: the name, then the tagline in
 * quotes when there is one, then a RatingBadge built from voteAverage. Because it is an extension
 * on LazyItemScope, it can be called only from a lazy list's item content.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import norrarix.ott.domain.model.TvDetail

@Composable
fun LazyItemScope.TvDetailItemContent(tvDetail: TvDetail) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The name takes at most three lines and ends with an ellipsis when it is longer.
        Text(
            text = tvDetail.name,
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.onBackground,
            fontWeight = FontWeight.ExtraBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3
        )

        // A tagline of only spaces is not empty, so it still shows as quoted blanks.
        if (!tvDetail.tagline.isNullOrEmpty()) {
            Text(
                text = "\"${tvDetail.tagline}\"",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontStyle = FontStyle.Italic
            )
        }

        RatingBadge(tvDetail.voteAverage, null)
    }
}
