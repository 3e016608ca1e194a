package app.core

import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.domain.model.AnimeDetail

/** Anime titles with their episodes, and the streams of one episode; failures come back as values. */
interface AnimeRepository {

    suspend fun getAnimeDetail(id: Int): Result<AnimeDetail>

    suspend fun getEpisodeStreams(animeId: Int, episodeId: String): Result<List<VideoLink>>
}
