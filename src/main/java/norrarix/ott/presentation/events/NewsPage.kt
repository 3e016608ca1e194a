package norrarix.ott.presentation.events

/** One page of news; nextPage is null when there is no more to load. */
data class NewsPage(
    val items: List<NewsItem>,
    val nextPage: String?
)
