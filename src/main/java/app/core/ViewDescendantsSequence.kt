/*
 * Lazily yields the view itself, then, for a view group, the views that ViewGroup.descendants
 * produces for it.
 */
package app.core

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants
import kotlin.sequences.sequence

private fun View.descendants(): Sequence<View> = sequence {
    yield(this@descendants)
    if (this@descendants is ViewGroup) {
        yieldAll(this@descendants.descendants)
    }
}
