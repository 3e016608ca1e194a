package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/** Checks every candidate URL at once; each comes back paired with whether it answered 2xx. */
internal class SearchBatchLambda(
    private val candidates: List<String>,
    private val userAgent: String,
    private val referer: String,
) : suspend (CoroutineScope) -> List<Pair<String, Boolean>> {
    override suspend fun invoke(scope: CoroutineScope): List<Pair<String, Boolean>> =
        candidates.map { url -> scope.async { UrlCheckLambda(url, userAgent, referer).checkUrl() } }.awaitAll()
}
