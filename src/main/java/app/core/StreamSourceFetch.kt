/*
 * Suspends until source.fetch finishes, then returns its result unchanged.
 */
package app.core

suspend fun requestSources(source: StreamSource, request: EpisodeQuery): Any = source.fetch(request)
