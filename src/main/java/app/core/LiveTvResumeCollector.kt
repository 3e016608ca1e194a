/*
 * Binds the live TV refresh to a lifecycle owner's resumed state.
 */
package app.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import norrarix.ott.presentation.livetv.LiveTvViewModel

/**
 * Ejecuta [LiveTvRefreshCoroutine] cada vez que el ciclo de vida llega a RESUMED.
 */
internal suspend fun LiveTvResumeCollector(owner: LifecycleOwner, viewModel: LiveTvViewModel) {
    // The block is cancelled when the lifecycle leaves RESUMED and restarted on the next resume;
    // this call suspends until the lifecycle is destroyed.
    owner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        LiveTvRefreshCoroutine(viewModel)
    }
}
