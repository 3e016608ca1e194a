/*
 * Collects a Stalker portal's full itv channel list. It first tries get_all_channels. If that
 * fails or is empty, it pages through get_ordered_list: page 1 supplies total_items and
 * max_page_items, and the rest are fetched on the IO dispatcher. If page 1 fails or is empty, the
 * result is an empty list.
 */
package app.core

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import norrarix.ott.data.catalog.user.UserPlaylistLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll

suspend fun StorefrontController.fetchAllChannels(
    loader: UserPlaylistLoader,
    loaderBase: String,
    mac: String,
    portal: String?,
    ct: String?
): List<JsonElement> {
    val direct = runCatching {
        loader.streamStalkerChannels("$loaderBase?type=itv&action=get_all_channels&JsHttpRequest=1-xml", mac, portal, ct)
    }.getOrNull()
    if (!direct.isNullOrEmpty()) return direct

    val first = runCatching {
        loader.stalkerGetJson("$loaderBase?type=itv&action=get_ordered_list&genre=*&force_ch_link_check=&fav=0&sortby=number&hd=0&p=1&JsHttpRequest=1-xml", mac, portal, ct) as? JsonObject
    }.getOrNull() ?: return emptyList()
    val firstJs = first["js"]?.takeIf { it.isJsonObject }?.asJsonObject ?: return emptyList()
    val firstItems = loader.parseStalkerPageObjects(firstJs)
    if (firstItems.isEmpty()) return emptyList()

    val total = loader.str(firstJs, "total_items").toIntOrNull() ?: firstItems.size
    val perPage = loader.str(firstJs, "max_page_items").toIntOrNull()?.coerceAtLeast(1) ?: firstItems.size
    // Ceiling division capped at 50 pages: total 250 with 14 per page gives (250+13)/14 = 18
    // pages.
    val pageCount = ((total + perPage - 1) / perPage).coerceIn(1, 50)
    if (pageCount <= 1) return firstItems

    // Capping the capacity at 20,000 keeps a huge total_items from preallocating an oversized
    // list.
    val out = java.util.ArrayList<JsonElement>(total.coerceAtMost(20_000)).apply { addAll(firstItems) }
    // Remaining pages are fetched in parallel, four at a time.
    (2..pageCount).chunked(4).forEach { group ->
        val deferred = group.map { page ->
            CoroutineLauncher.async(this@fetchAllChannels, Dispatchers.IO, {
                fetchItvPage(loader, loaderBase, page, mac, portal, ct)
            }, 2)
        }
        // awaitAll keeps the order of the deferred list, so pages are appended in page order.
        deferred.awaitAll().forEach { items -> out.addAll(items) }
    }
    return out
}
