/*
 * Gives a lazy list the content type of the match at a given index.
 */
package norrarix.ott.presentation.events

class MatchesListContentType(
    private val contentType: (YsMatchItem) -> Any?,
    private val items: List<YsMatchItem>
) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
