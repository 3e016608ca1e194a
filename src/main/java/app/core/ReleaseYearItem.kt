/*
 * Shows a calendar chip with the first four characters of the movie's release date.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.runtime.Composable
import norrarix.ott.domain.model.MovieDetail

class ReleaseYearItem(private val movie: MovieDetail) {
    /**
     * take(4) turns "2021-06-30" into "2021"; shorter dates appear whole.
     */
    @Composable
    operator fun LazyItemScope.invoke() = MetadataChip(Icons.Outlined.CalendarToday, movie.releaseDate.take(4))
}
