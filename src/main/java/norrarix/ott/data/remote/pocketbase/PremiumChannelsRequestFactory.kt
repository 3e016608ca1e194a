/*
 * Builds a GET request for one page of a collection listing as a function of base URL and auth
 * token, so executeWithFailover can rebuild the same query against each base URL it tries.
 */
package norrarix.ott.data.remote.pocketbase

import okhttp3.Request

class PremiumChannelsRequestFactory(
    private val collection: String,
    private val filter: String,
    private val sort: String,
    private val perPage: Int,
    private val page: Int,
) : (String, String?) -> Request {
    override fun invoke(baseUrl: String, authToken: String?): Request {
        val url = PocketBaseRepository.buildUrl(baseUrl, collection, filter, sort, perPage, page)
        return Request.Builder().url(url).get()
            .header("Content-Type", "application/json")
            .apply {
                if (!authToken.isNullOrBlank()) {
                    header("Authorization", authToken)
                }
            }
            .build()
    }
}
