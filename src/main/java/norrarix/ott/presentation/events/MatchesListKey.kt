/*
 * Turns a lazy-list index into the key of the match at that index.
 */
package norrarix.ott.presentation.events

class MatchesListKey(private val key: (YsMatchItem) -> Any, private val items: List<YsMatchItem>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
