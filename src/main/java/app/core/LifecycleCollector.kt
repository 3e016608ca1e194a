package app.core

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

private class LifecycleCollector(
    private val owner: LifecycleOwner,
    private val context: Context,
) {
    private suspend fun run() {
        owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            AdRefreshLoop(context).invoke(this)
        }
    }
}
