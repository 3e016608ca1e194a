/*
 * Draws a compact star-and-score rating chip for a movie.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import norrarix.ott.domain.model.Movie

class FanHeroBannerRating(
    private val movie: Movie
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon has no content description, so accessibility services skip it and announce
            // only the score text.
            Icon(Icons.Filled.Star, contentDescription = null, modifier = Modifier.size(12.dp), tint = ThemeColors.ratingColor)
            // Locale.US keeps a dot as the decimal separator on every device locale, and %.1f
            // rounds to one decimal, so 7.46 shows as "7.5".
            Text(String.format(Locale.US, "%.1f", movie.voteAverage), color = ThemeColors.ratingColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}
