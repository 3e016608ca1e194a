/*
 * Turns a lazy-grid index into the key of the league at that index.
 */
package norrarix.ott.presentation.events

class LeaguesGridKey(private val key: (League) -> Any, private val items: List<League>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
