/*
 * Renders a movie as a full-size banner. A cropped poster sits under a gradient, the title is
 * centered along the bottom on a single line, and optional badges sit in the top corners. The
 * rating badge in the top-left appears only when voteAverage is positive. The release-date badge
 * in the top-right appears only when releaseDate has at least four characters. Content is an
 * extension on ColumnScope, so it must be called from inside a Column.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import norrarix.ott.domain.model.Movie

class HeroBannerItem(
    val movie: Movie
) {

    @Composable
    fun androidx.compose.foundation.layout.ColumnScope.Content() {
        // The Box draws its children in order: the image first, then the gradient, the title
        // column and the badges on top.
        androidx.compose.foundation.layout.Box(
            Modifier.fillMaxSize(),
            contentAlignment = androidx.compose.ui.Alignment.TopStart
        ) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(ImageUrlBuilder.imageUrl(movie.posterPath, "w342"))
                    .crossfade(true).build(),
                contentDescription = movie.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // The gradient stays transparent from 0 to 0.6 of the height and then ramps to 90%
            // black at 1. The upper image is left untouched, while the white title at the bottom
            // gets a dark backdrop.
            androidx.compose.foundation.layout.Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        androidx.compose.ui.graphics.Brush.verticalGradient(
                            0f to androidx.compose.ui.graphics.Color.Transparent,
                            0.6f to androidx.compose.ui.graphics.Color.Transparent,
                            1f to androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.9f)
                        )
                    )
            )
            // This column is anchored to the bottom center. Its 12 dp side padding and 16 dp
            // vertical padding keep the title off the edges.
            androidx.compose.foundation.layout.Column(
                modifier = androidx.compose.ui.Modifier
                    .align(androidx.compose.ui.Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 16.dp),
                horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally
            ) {
                // A long title is cut to one line with an ellipsis rather than wrapping onto the
                // image.
                Text(
                    text = movie.title,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.ExtraBold,
                    color = androidx.compose.ui.graphics.Color.White,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center
                )
            }
            // A voteAverage of 0.0 or less hides the rating badge and its backing surface
            // entirely.
            if (movie.voteAverage > 0.0) {
                Surface(
                    modifier = androidx.compose.ui.Modifier
                        .align(androidx.compose.ui.Alignment.TopStart)
                        .padding(12.dp),
                    shape = RoundedCornerShape(6.dp),
                    color = androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.6f)
                ) {
                    RatingBadge(movie)
                }
            }
            // The length check skips the badge for short or empty dates: "2021-05-04" has length
            // 10, so the badge shows, while "" has length 0, so it does not.
            if (movie.releaseDate.length >= 4) {
                Surface(
                    modifier = androidx.compose.ui.Modifier
                        .align(androidx.compose.ui.Alignment.TopEnd)
                        .padding(12.dp),
                    shape = RoundedCornerShape(6.dp),
                    color = androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.6f)
                ) {
                    ReleaseDateBadge(movie)
                }
            }
        }
    }
}
