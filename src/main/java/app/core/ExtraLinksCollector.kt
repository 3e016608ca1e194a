/*
 * Runs every source provider concurrently and collects exactly one result per provider from a
 * channel, in arrival order. Each stream result is filtered, deduplicated by URL and sorted per
 * provider. The streams are then merged and sorted again into a success result, or into a
 * coming-soon message when nothing usable arrived. The finally block cancels and awaits all
 * provider jobs and closes the channel, whether collection returns or throws.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import norrarix.ott.R

class ExtraLinksCollector(
    private val tasks: List<SourceProvider>,
    private val fetcher: EpisodeQuery,
    private val handler: (Any?, Any?) -> Any?
) {
    suspend fun CoroutineScope.collect(): FetchResult {
        // With unlimited capacity, a provider's send never suspends waiting for the collector.
        val channel = Channel<Pair<SourceProvider, SourceResult>>(Channel.UNLIMITED)
        val jobs = tasks.map { task ->
            launch {
                channel.send(task to (handler(task, fetcher) as SourceResult))
            }
        }

        val collected = ArrayList<EngineStream>()

        try {
            repeat(tasks.size) {
                val (_, result) = channel.receive()

                when (result) {
                    is StreamResult -> {
                        val sorted = result.streams
                            .filter { it.url.isNotBlank() }
                            .distinctBy { it.url }
                            .sortedWith(ListSortComparator(9))

                        if (sorted.isNotEmpty()) {
                            collected.addAll(sorted)
                        }
                    }

                    is EmptyResult -> Unit
                    is ErrorResult -> Unit
                }
            }

            // Blank and duplicate URLs are dropped again here, because per-provider dedup does not
            // catch repeats across providers.
            val finalSorted = collected
                .filter { it.url.isNotBlank() }
                .distinctBy { it.url }
                .sortedWith(ListSortComparator(10))

            val finalResult = if (finalSorted.isNotEmpty()) {
                StreamsSuccess(finalSorted)
            } else {
                FetchComingSoon(
                    AppContextHolder.instance.getString(R.string.engine_no_extra_links)
                )
            }

            return finalResult
        } finally {
            // Stop providers that are still running, ignoring their failures
            jobs.forEach { job ->
                runCatching {
                    if (!job.isCompleted) {
                        job.cancel()
                    }
                }
            }

            jobs.forEach { job ->
                runCatching { CommonUtils.cancelAndAwait(job) }
            }

            channel.close()
        }
    }
}
