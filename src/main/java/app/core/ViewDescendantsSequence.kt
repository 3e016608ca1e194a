/*
 * Lazily yields the view itself, then, for a view group, the views that ViewGroupDescendants
 * produces for it.
 */
package app.core

import android.view.View
import android.view.ViewGroup
import kotlin.sequences.sequence

private fun View.descendants(): Sequence<View> = sequence {
    yield(this@descendants)
    if (this@descendants is ViewGroup) {
        yieldAll(ViewGroupDescendants(this@descendants))
    }
}
