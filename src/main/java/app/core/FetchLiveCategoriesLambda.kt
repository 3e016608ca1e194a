package app.core

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import norrarix.ott.data.catalog.user.UserPlaylistLoader

/** Fetches the live categories of a playlist server; any failure yields an empty list. */
private class FetchLiveCategoriesLambda(
    private val loader: UserPlaylistLoader,
    private val baseUrl: String,
    private val query: String,
) {
    suspend operator fun CoroutineScope.invoke(): List<JsonObject> =
        runCatching {
            // query is inserted verbatim and must already be URL-encoded; a non-array reply or
            // non-object elements give no entries.
            val url = "$baseUrl/player_api.php?$query&action=get_live_categories"
            (loader.getJson(url) as? JsonArray)?.mapNotNull { it as? JsonObject }.orEmpty()
        }.getOrElse { emptyList() }
}
