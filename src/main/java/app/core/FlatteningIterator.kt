/*
 * Walks elements depth-first: each element returned by next is passed to transform, and a
 * non-empty result becomes current while the old iterator waits on stack.
 */
package app.core

internal class FlatteningIterator(
    private var current: Iterator<Any?>,
    private val transform: (Any?) -> Iterator<Any?>?,
) : Iterator<Any?> {

    private val stack = ArrayList<Iterator<Any?>>()

    override fun hasNext(): Boolean = current.hasNext()

    override fun next(): Any? {
        val result = current.next()
        val next = transform(result)
        if (next != null && next.hasNext()) {
            stack.add(current)
            current = next
        } else {
            // Pops finished iterators so that hasNext only needs to check current.
            while (!current.hasNext() && stack.isNotEmpty()) {
                current = stack.last()
                stack.removeLast()
            }
        }
        return result
    }
}
