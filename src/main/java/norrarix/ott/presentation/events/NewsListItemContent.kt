package norrarix.ott.presentation.events

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Item content for the news list: renders the card at the given index.
internal fun NewsListItemContent(
    items: List<NewsItem>,
    onClick: (NewsItem) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    NewsCard(items[index], onClick)
}
