/*
 * Holds a request and key and passes them unchanged to fetchTitle when run.
 */
package app.core

internal class FetchRunner(
    private val repository: TitleFetcher,
    private val request: StreamRequest,
    private val key: String,
) {

    suspend fun run() =
        repository.fetchTitle(request, key)
}
