/*
 * Gives a lazy grid the content type of the league at an index.
 */
package norrarix.ott.presentation.events

class LeaguesGridContentType(private val contentType: (League) -> Any?, private val items: List<League>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
