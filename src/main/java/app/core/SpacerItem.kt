/*
 * Provides one reusable lazy-list item that draws a fixed 12 dp vertical spacer; it ignores the
 * LazyItemScope it receives, so any list can use it as a separator.
 */
package app.core

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object SpacerItem : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Spacer(modifier = Modifier.height(12.dp))
    }
}
