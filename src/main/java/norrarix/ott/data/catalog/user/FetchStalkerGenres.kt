/*
 * Fetches a portal's live-TV genres and maps them to playlist groups; a failed request or a
 * missing or non-array "js" field yields an empty list instead of an error.
 */
package norrarix.ott.data.catalog.user

import com.google.gson.JsonObject

internal class FetchStalkerGenres(
    private val loader: UserPlaylistLoader,
    private val url: String,
    private val token: String,
    private val macAddress: String,
    private val serial: String,
) {
    suspend operator fun invoke(): List<LoadedPlaylist.Group> {
        return runCatching {
            val json = loader.stalkerGetJson(
                "$url?type=itv&action=get_genres&JsHttpRequest=1-xml",
                token, macAddress, serial,
            )
            val arr = (json as? JsonObject)?.get("js")?.takeIf { it.isJsonArray }?.asJsonArray
                ?: return@runCatching emptyList()
            arr.mapNotNull {
                val jo = it as? JsonObject ?: return@mapNotNull null
                val id = loader.str(jo, "id")
                // Blank ids and the "*" id are skipped, and a blank title falls back to the id.
                if (id.isBlank() || id == "*") return@mapNotNull null
                LoadedPlaylist.Group(id, loader.str(jo, "title").ifBlank { id })
            }
        }.getOrDefault(emptyList())
    }
}
