/*
 * Fetches one page of packages through executeWithFailover and decodes the JSON body into a list,
 * paired with the total the response reports.
 */
package norrarix.ott.data.catalog.remote

import app.core.BackendConfig
import com.google.gson.reflect.TypeToken

internal suspend fun SupabaseCatalogService.fetchPackagesPage(
    config: BackendConfig,
    path: String,
    query: String,
): Pair<List<SupaPackage>, Long?> {
    val body = executeWithFailover(config, path, query, true)
    val type = TypeToken.getParameterized(List::class.java, SupaPackage::class.java).type
    // A null result from Gson becomes an empty list.
    return (gson.fromJson<List<SupaPackage>>(body.text, type) ?: emptyList()) to body.total
}
