/*
 * Acts as a suspend function that, while the owner is at least RESUMED, runs collectPages on the
 * given pager state. repeatOnLifecycle cancels that collection when the lifecycle drops below
 * RESUMED and restarts it on the next resume, so invoke stays suspended until the owner is
 * destroyed.
 */
package app.core

import androidx.compose.foundation.pager.PagerState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

class PagerLifecycleCollector(
    private val owner: LifecycleOwner,
    private val pagerState: PagerState,
) : suspend () -> Unit {

    override suspend fun invoke() {
        owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            norrarix.ott.ui.catalog.details.collectPages(
                pagerState = pagerState,
            )
        }
    }
}
