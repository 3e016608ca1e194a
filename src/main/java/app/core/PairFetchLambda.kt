/*
 * Fetches all (url, name) pairs concurrently and returns their results in input order.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class PairFetchLambda(
    private val items: ArrayList<Pair<String, String>>,
    private val repository: MirrorSourceProvider
) : suspend (CoroutineScope) -> List<List<Any>> {
    override suspend fun invoke(scope: CoroutineScope): List<List<Any>> {
        val jobs = items.map { (url, name) ->
            scope.async { repository.fetchStream(url, name) }
        }
        // Awaiting in list order keeps results aligned with items; an empty list yields an empty
        // result.
        return jobs.map { job -> job.await() }
    }
}
