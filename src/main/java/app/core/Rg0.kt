package app.core

import androidx.compose.foundation.ScrollState
import app.core.Ah

class ScrollToTopJob(
    private val scrollState: ScrollState,
) : suspend (Ah) -> Unit {
    /**
     * The scope is unused; this only animates the scroll back to offset 0.
     */
    override suspend fun invoke(scope: Ah) {
        scrollState.animateScrollTo(0)
    }
}
