package norrarix.ott.presentation.events

/** A full news article: its title, hero image, date and body paragraphs. */
data class NewsArticle(
    val title: String,
    val image: String,
    val date: String,
    val paragraphs: List<String>
)
