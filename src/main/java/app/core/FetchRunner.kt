/*
 * Holds a request and key and passes them unchanged to fetchTitle when run.
 */
package app.core

internal class FetchRunner(
    private val repository: TitleFetcher,
    private val request: EpisodeQuery,
    private val key: String,
) : suspend (kotlinx.coroutines.CoroutineScope) -> String? {

    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): String? = run()

    suspend fun run() =
        repository.fetchTitle(request, key)
}
