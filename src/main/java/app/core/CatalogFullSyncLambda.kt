/*
 * Launches a CatalogSyncTask in this scope, then passes the returned job to performFullSync along
 * with the target, the content id and the request time.
 */
package app.core

import norrarix.ott.data.catalog.supabase.SupabaseCatalogSource
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.runFullSync(
    source: SupabaseCatalogSource,
    target: BackendConfig,
    contentId: String,
    requestedAt: Long,
): Any? {
    val syncJob = CoroutineLauncher.async(this, null, CatalogSyncTask(source, target, null), 3)
    return source.performFullSync(target, contentId, syncJob, requestedAt)
}
