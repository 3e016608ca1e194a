/*
 * Fetches one page of the ordered itv channel list from a portal through the loader and parses it
 * into string pairs. If the reply has no JSON object under "js", the result is an empty list.
 */
package app.core

import com.google.gson.JsonObject
import norrarix.ott.data.catalog.user.UserPlaylistLoader
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.cancellation.CancellationException

private suspend fun CoroutineScope.ItvPageFetch(
    loader: UserPlaylistLoader,
    baseUrl: String,
    page: Int,
    token: String,
    authHeader: String,
    profileId: String?
): List<Pair<String, String>> {
    // Any thrown error except cancellation gives an empty page instead of propagating to the caller.
    return try {
        // The page number is appended raw as the p parameter, so page 2 ends the URL with
        // "&p=2&JsHttpRequest=1-xml".
        val url = baseUrl + "?type=itv&action=get_ordered_list&genre=*&force_ch_link_check=&fav=0&sortby=number&hd=0&p=" + page +
            "&JsHttpRequest=1-xml"
        val json = loader.stalkerGetJson(url, token, authHeader, profileId)
        val js = (json as? JsonObject)?.get("js")?.let { if (it.isJsonObject) it.asJsonObject else null }
        if (js != null) loader.parseStalkerPageObjects(js) else emptyList()
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that the calling coroutine still stops.
        throw e
    } catch (e: Throwable) {
        emptyList()
    }
}
