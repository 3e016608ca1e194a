package norrarix.ott.presentation.events

/** One news entry of the list; detailUrl opens the full article. */
data class NewsItem(
    val id: String,
    val title: String,
    val image: String,
    val date: String,
    val desc: String,
    val detailUrl: String
)
