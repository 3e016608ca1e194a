/*
 * Renders one genre as a metadata chip with the outlined label icon and the genre's name, for use
 * as an item inside a lazy list.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Label
import androidx.compose.runtime.Composable
import norrarix.ott.domain.model.Genre

internal class GenreChipItem(
    private val genre: Genre
) {
    @Composable
    fun LazyItemScope.Content() {
        MetadataChip(
            icon = Icons.Outlined.Label,
            text = genre.name
        )
    }
}
