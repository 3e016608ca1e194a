/*
 * Walks a ViewGroup's children in index order, reading childCount live on every hasNext call.
 */
package app.core

import android.view.View
import android.view.ViewGroup

class ViewGroupIterator(private val group: ViewGroup) : MutableIterator<View> {
    private var index = 0
    override fun hasNext(): Boolean = index < group.childCount
    override fun next(): View = group.getChildAt(index++) ?: throw IndexOutOfBoundsException()
    override fun remove() {
        // Steps back first so the removed view's slot is reused and no child gets skipped.
        group.removeViewAt(--index)
    }
}
