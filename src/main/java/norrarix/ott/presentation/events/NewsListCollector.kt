/*
 * Consumes a flow of nullable indexes to trigger paging.
 */
package norrarix.ott.presentation.events

import kotlinx.coroutines.flow.FlowCollector

// Asks for more news once the observed index gets within three items of the end of the list.
internal class NewsListCollector(private val items: List<NewsItem>, private val onLoadMore: () -> Unit) :
    FlowCollector<Int?> {
    override suspend fun emit(value: Int?) {
        // With ten items, every emitted index from 7 upward calls onLoadMore, and a null index
        // never does.
        if (value != null && value >= items.size - 3) onLoadMore()
    }
}
