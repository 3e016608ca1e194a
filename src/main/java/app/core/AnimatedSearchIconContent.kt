/*
 * Renders an icon button whose content is the shared search-bar icon and whose click runs the
 * callback passed in.
 */
package app.core

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class AnimatedSearchIconContent(val onClick: () -> Unit) {
    @Composable
    fun content(animatedVisibilityScope: AnimatedVisibilityScope) {
        IconButton(onClick = onClick, content = SearchBarComposables.iconContent)
    }
}
