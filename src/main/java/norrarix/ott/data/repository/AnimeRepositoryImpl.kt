/*
 * Turns anime API responses into domain objects wrapped in Result, so callers get failures as
 * values instead of thrown exceptions. getAnimeDetail maps the detail DTO into AnimeDetail and
 * fills in defaults for missing fields. getEpisodeStreams filters the server entries and
 * normalizes them into VideoLink lists. In both methods, a false success flag, missing data or any
 * Exception ends in Result.failure.
 */
package norrarix.ott.data.repository

import androidx.paging.PagingConfig

import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.remote.anime.AnimeApi
import norrarix.ott.domain.model.AnimeDetail
import norrarix.ott.domain.model.AnimeEpisode
import norrarix.ott.domain.model.AnimeItem

import app.core.AnimeRepository

class AnimeRepositoryImpl(
    private val api: AnimeApi
) : AnimeRepository {

    init {
        // Paging setup is built here but never kept.
        PagingConfig(30, 10, false)
    }

    override suspend fun getAnimeDetail(id: Int): Result<AnimeDetail> = try {
        val dto = api.getDetail(id)
        val anime = dto.anime
        // Both the success flag and a non-null anime are required. If either is missing, the
        // result is a failure even when episodes came back.
        if (dto.success && anime != null) {
            // Null text fields become empty strings and a null episode list becomes an empty one.
            // An unnamed episode is labelled from its number, so episode 3 with no name becomes
            // "Episode 3".
            Result.success(
                AnimeDetail(
                    item = AnimeItem(
                        id = anime.id,
                        title = anime.title.orEmpty(),
                        posterPath = anime.posterPath,
                        backdropPath = anime.backdropPath,
                        subtitle = anime.subtitle.orEmpty(),
                        voteAverage = anime.voteAverage,
                        overview = anime.overview.orEmpty(),
                        releaseYear = anime.releaseYear.orEmpty(),
                        latestEpisodeName = anime.latestEpisodeName.orEmpty()
                    ),
                    episodes = dto.episodes.orEmpty().map { e ->
                        AnimeEpisode(
                            id = e.id,
                            episodeNumber = e.episodeNumber,
                            name = e.name ?: "Episode ${e.episodeNumber}"
                        )
                    }
                )
            )
        } else {
            Result.failure(IllegalStateException("Anime not found"))
        }
    } catch (e: Exception) {
        // Any Exception from the API call or the mapping is returned as a failure instead of
        // propagating.
        Result.failure(e)
    }

    override suspend fun getEpisodeStreams(animeId: Int, episodeId: String): Result<List<VideoLink>> = try {
        val dto = api.getEpisodeServers(animeId, episodeId)
        // Entries with a null or blank link are dropped before mapping, which is why the `!!` on
        // link below cannot throw.
        val streams = dto.videos
            .orEmpty()
            .filter { it.link?.isNotBlank() == true }
            .map {
                // A blank or missing server name gets a fixed default label. Blank header and
                // user-agent strings become null, so callers only see values that are present.
                VideoLink(
                    provider = it.server?.takeIf { s -> s.isNotBlank() } ?: "AnimeSlayer",
                    url = it.link!!,
                    referer = it.header?.takeIf { h -> h.isNotBlank() },
                    userAgent = it.useragent?.takeIf { ua -> ua.isNotBlank() }
                )
            }
        // An empty list after filtering counts as a failure even when success is true, so a
        // successful Result always holds at least one stream.
        if (dto.success && streams.isNotEmpty()) Result.success(streams)
        else Result.failure(IllegalStateException("No streams available for this episode"))
    } catch (e: Exception) {
        // Failures from the server call or the filtering are wrapped rather than rethrown.
        Result.failure(e)
    }
}
