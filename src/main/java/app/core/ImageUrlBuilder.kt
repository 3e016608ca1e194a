package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.request.ImageRequest
import norrarix.ott.domain.model.Movie
import norrarix.ott.domain.model.TvShow

/** Image URLs of the movie API, and the bare poster cards built on them. */
object ImageUrlBuilder {

    /**
     * Full image URL: an API path ("/abc.jpg") gets the configured image base and [size] ("w342",
     * "w780", "original"); a full URL is kept; a blank path gives null.
     */
    @JvmStatic
    fun imageUrl(path: String?, size: String): String? {
        if (path.isNullOrBlank()) return null
        if (path.startsWith("http://") || path.startsWith("https://")) return path
        val base = AppConfig.preferences.getString("tmdb_image_base_url").ifBlank { "https://image.tmdb.org/t/p/" }
        return base.trimEnd('/') + "/" + size + "/" + path.trimStart('/')
    }

    /** A 2:3 poster of [movie] that fills the width it is given. */
    @JvmStatic
    @Composable
    fun movieCard(movie: Movie, onClick: () -> Unit, modifier: Modifier = Modifier) =
        Poster(movie.posterPath, movie.title, onClick, modifier)

    /** A 2:3 poster of [show] that fills the width it is given. */
    @JvmStatic
    @Composable
    fun tvShowCard(show: TvShow, onClick: () -> Unit, modifier: Modifier = Modifier) =
        Poster(show.posterPath, show.name, onClick, modifier)

    @Composable
    private fun Poster(path: String?, title: String, onClick: () -> Unit, modifier: Modifier) {
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current).data(imageUrl(path, "w342")).crossfade(true).build(),
            contentDescription = title,
            contentScale = ContentScale.Crop,
            modifier = modifier
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(10.dp))
                .background(Color.White.copy(alpha = 0.05f))
                .clickable(onClick = onClick)
        )
    }
}
