package norrarix.ott.data.remote.pocketbase

import okhttp3.Request

// Builds the request for one page of the channel sources fetch.
internal fun channelSourcesRequest(
    collection: String,
    filter: String?,
    sort: String?,
    perPage: Int,
    page: Int,
): (String, String?) -> Request = { baseUrl, authToken ->
    val url = PocketBaseRepository.buildUrl(baseUrl, collection, filter.orEmpty(), sort.orEmpty(), perPage, page)
    Request.Builder()
        .url(url)
        .get()
        .addHeader("Content-Type", "application/json")
        .apply { if (!authToken.isNullOrBlank()) addHeader("Authorization", authToken) }
        .build()
}
