/*
 * Lays out a movie's detail content as a horizontally scrolling row inside one item of a lazy
 * list.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import norrarix.ott.domain.model.MovieDetail

@Composable
internal fun LazyItemScope.MovieDetailRowItem(movie: MovieDetail) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        content = remember(movie) { MovieDetailRowContent(movie, 1) },
    )
}
