/*
 * Draws a favorite as a poster card: a cropped poster fills the box, a dark gradient covers it, a
 * media-type badge sits top-left and a heart button sits top-right. The class holds the favorite
 * record and a click callback. Content is an extension on ColumnScope, so it can only be called
 * from inside a Column. The callback is wired only to the heart button, so taps elsewhere on the
 * poster do nothing here.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import norrarix.ott.data.local.entity.FavoriteEntity

class FavoriteCardContent(
    val favorite: FavoriteEntity,
    val onClick: () -> Unit
) {

    @Composable
    fun androidx.compose.foundation.layout.ColumnScope.Content() {
        // The Box draws its children in order, so the gradient, badge and button are layered on
        // top of the poster.
        androidx.compose.foundation.layout.Box(
            Modifier
                .fillMaxSize(),
            contentAlignment = androidx.compose.ui.Alignment.TopStart
        ) {
            // The poster is requested at the "w342" size through ImageUrlBuilder, cropped to fill
            // the box and faded in once loaded.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(ImageUrlBuilder.imageUrl(favorite.posterPath, "w342"))
                    .crossfade(true).build(),
                contentDescription = favorite.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // The gradient runs from transparent at the top to 60% black at the bottom, which
            // darkens the lower part of the poster.
            androidx.compose.foundation.layout.Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        androidx.compose.ui.graphics.Brush.verticalGradient(
                            listOf(
                                androidx.compose.ui.graphics.Color.Transparent,
                                androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.6f)
                            )
                        )
                    )
            )
            // Only the exact string "MOVIE" gets MovieBadgeColor. Any other mediaType, including
            // different casing, falls back to the theme's tertiary color.
            Surface(
                modifier = androidx.compose.ui.Modifier
                    .align(androidx.compose.ui.Alignment.TopStart)
                    .padding(4.dp),
                shape = RoundedCornerShape(4.dp),
                color = if (favorite.mediaType == "MOVIE") MovieBadgeColor else MaterialTheme.colorScheme.tertiary
            ) {
                MediaTypeBadge(favorite)
            }
            // The 32 dp button is pinned to the top-right corner, and tapping it invokes onClick.
            IconButton(
                onClick = onClick,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(32.dp),
                content = { Icon(Icons.Filled.Favorite, contentDescription = null, tint = ThemeColors.accent) }
            )
        }
    }
}
