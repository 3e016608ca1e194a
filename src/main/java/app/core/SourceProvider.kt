package app.core

/**
 * A stream source the engine queries; [name] is also the key callers pick a provider by.
 */
interface SourceProvider {
    val name: String

    suspend fun fetchMovieLinks(params: EpisodeQuery): SourceResult

    suspend fun fetchEpisodeLinks(params: EpisodeQuery): SourceResult
}
