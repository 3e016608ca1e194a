/*
 * Draws the poster cards used in media lists. All the public entry points end in the private
 * PosterBox. MediaCard adds a clickable modifier and a selection flag. The movieRow and tvRow
 * helpers pass paged items through MediaRow into a LazyRow of such cards. PosterCard takes its
 * highlight from its own focus state for D-pad use. posterUrl turns each poster path into an image
 * address before it loads.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import coil.compose.AsyncImage
import java.util.Locale
import norrarix.ott.domain.model.Movie
import norrarix.ott.domain.model.TvShow

/** Full poster URL: TMDB paths ("/abc.jpg") get the configured image base and size. */
private fun posterUrl(path: String?, size: String = "w342"): String? {
    // Delegates to ImageUrlBuilder. PosterBox never passes a size, so every card asks for w342.
    return ImageUrlBuilder.imageUrl(path, size)
}

/**
 * Shared body of every card: a 130 dp wide column with a 194 dp poster box over a one-line title.
 * Highlighting swaps the faint white fill for the primary colour and adds 2 dp of padding, so the
 * colour shows as a frame while the outer size stays the same.
 */
@Composable
private fun PosterBox(
    imageUrl: String?,
    title: String,
    rating: Double,
    highlighted: Boolean,
    modifier: Modifier
) {
    Column(modifier = modifier.width(130.dp)) {
        // Order matters: clip comes before background so the fill is rounded, and padding comes
        // after background so the fill shows through the padding as the frame.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(194.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(if (highlighted) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = 0.05f))
                .padding(if (highlighted) 2.dp else 0.dp)
        ) {
            // The image is cropped to fill the box. Its 9 dp corners sit just inside the box's 10
            // dp corners, around the 2 dp frame.
            AsyncImage(
                model = posterUrl(imageUrl),
                contentDescription = title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(9.dp))
            )
            // Unrated titles (0.0) get no badge.
            if (rating > 0.0) {
                // Locale.US keeps a dot as the decimal separator whatever the device locale, so
                // 7.84 shows as "7.8". The first padding is an outer margin and the second pads
                // inside the dark pill.
                Text(
                    text = String.format(Locale.US, "%.1f", rating),
                    color = Color.White,
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(6.dp)
                        .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(6.dp))
                        .padding(horizontal = 5.dp, vertical = 2.dp)
                )
            }
        }
        // One line with an ellipsis keeps every card in a row the same height, whatever the title
        // length.
        Text(
            text = title,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 6.dp)
        )
    }
}

/** A poster card with title and rating; [isSelected] draws a highlight frame. */
@Composable
fun MediaCard(
    imageUrl: String?,
    title: String,
    rating: Double,
    isSelected: Boolean = false,
    onClick: () -> Unit,
    enabled: Boolean = true
) {
    // The click covers the whole column, poster and title alike. With enabled false the card is
    // still drawn but ignores clicks.
    PosterBox(imageUrl, title, rating, isSelected, Modifier.clickable(enabled = enabled, onClick = onClick))
}

/**
 * Movie overload: it is never shown selected and is always enabled.
 */
@Composable
fun MediaCard(movie: Movie, onClick: () -> Unit) {
    MediaCard(imageUrl = movie.posterPath, title = movie.title, rating = movie.voteAverage, onClick = onClick)
}

/**
 * Groups the row helpers and the D-pad card under the same name as the card functions.
 */
object MediaCard {

    /** A titled, horizontally scrolling row of paged movies; a click passes the Movie. */
    @Composable
    fun movieRow(title: String, items: LazyPagingItems<Movie>, onItemClick: (Any?) -> Unit) {
        // Each item is read inside its slot, so only laid-out cards are requested. Reading an item
        // is also what makes the paging library fetch further pages. A null entry (not loaded yet)
        // leaves its slot empty.
        MediaRow(title, items.itemCount) { index ->
            val movie = items[index]
            if (movie != null) MediaCard(movie.posterPath, movie.title, movie.voteAverage, onClick = { onItemClick(movie) })
        }
    }

    /** A titled, horizontally scrolling row of paged shows; a click passes the TvShow. */
    @Composable
    fun tvRow(title: String, items: LazyPagingItems<TvShow>, onItemClick: (Any?) -> Unit) {
        // Same as movieRow, but the card shows the show's name.
        MediaRow(title, items.itemCount) { index ->
            val show = items[index]
            if (show != null) MediaCard(show.posterPath, show.name, show.voteAverage, onClick = { onItemClick(show) })
        }
    }

    @Composable
    private fun MediaRow(title: String, count: Int, item: @Composable (Int) -> Unit) {
        Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
            // A blank title leaves the header to the caller (a separate section header item).
            if (title.isNotBlank()) Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
            )
            // Cards are 130 dp wide, with 12 dp gaps and 16 dp of padding at each end of the row.
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Only the count is known here; each slot asks the caller's lambda for its card by
                // index.
                items(count) { index -> item(index) }
            }
        }
    }

    /**
     * TV (D-pad) poster: focusable, framed while focused. [focusRequester], when given, lets the
     * screen move focus to this card.
     */
    @Composable
    fun PosterCard(
        imageUrl: String?,
        title: String,
        rating: Double,
        isTvShow: Boolean,
        focusRequester: FocusRequester?,
        onClick: () -> Any?
    ) {
        // Focus is kept in the card, so the frame follows D-pad focus rather than any selection
        // passed in.
        var focused by remember { mutableStateOf(false) }
        // onFocusChanged sits before clickable and watches the focusable node that clickable adds.
        // The value onClick returns is dropped.
        val modifier = Modifier
            .let { if (focusRequester != null) it.focusRequester(focusRequester) else it }
            .onFocusChanged { focused = it.isFocused }
            .clickable { onClick() }
        PosterBox(imageUrl, title, rating, focused, modifier)
    }
}
