package norrarix.ott.presentation.events

import com.google.gson.annotations.SerializedName

/** JSON reply of the "more news" endpoint: the items and the next page token. */
data class NewsMoreEnvelope(
    val items: List<NewsMoreItem> = emptyList(),
    val page: String? = null
)

data class NewsMoreItem(
    val id: Long = 0L,
    val title: String = "",
    val image: String = "",
    @SerializedName("created_at") val createdAt: NewsCreatedAt? = null,
    @SerializedName("news_desc") val newsDesc: String = "",
    val link: String = ""
)

data class NewsCreatedAt(
    val date: String? = null
)
