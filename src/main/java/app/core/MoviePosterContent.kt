/*
 * Shows a movie's poster, loaded with Coil from an ImageUrlBuilder URL at size "w342", cropped to
 * fill the surrounding column.
 */
package app.core

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext

import coil.compose.AsyncImage
import coil.request.ImageRequest

import norrarix.ott.domain.model.MovieDetail

class MoviePosterContent(private val movie: MovieDetail) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The null contentDescription marks the image as decorative for accessibility; crossfade
        // fades it in once loaded.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current).data(
                ImageUrlBuilder.imageUrl(movie.posterPath, "w342")
            ).crossfade(true).build(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    }
}
