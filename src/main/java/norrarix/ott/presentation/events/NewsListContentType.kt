/*
 * Gives a lazy list the content type of the news item at an index.
 */
package norrarix.ott.presentation.events

class NewsListContentType(private val contentType: (NewsItem) -> Any?, private val items: List<NewsItem>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
