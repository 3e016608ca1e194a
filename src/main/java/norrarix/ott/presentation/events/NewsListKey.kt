/*
 * Turns a lazy-list index into the key of the news item at that index.
 */
package norrarix.ott.presentation.events

class NewsListKey(private val key: (NewsItem) -> Any, private val items: List<NewsItem>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
