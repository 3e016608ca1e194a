/*
 * Supplies a fixed 24 dp vertical gap; being a LazyItemScope extension, it can only be invoked
 * from inside a lazy list item.
 */
package app.core

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object AnimeDetailSpacer {
    @Composable
    operator fun LazyItemScope.invoke() {
        Spacer(modifier = Modifier.height(24.dp))
    }
}
