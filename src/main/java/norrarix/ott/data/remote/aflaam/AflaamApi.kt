package norrarix.ott.data.remote.aflaam

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Stream scraper API for movies and series, queried by title and optional year.
 */
interface AflaamApi {

    /**
     * GET api/movie?title=...&year=...
     */
    @GET("api/movie")
    suspend fun getMovie(
        @Query("title") title: String,
        @Query("year")  year:  Int?,
    ): MovieStreamResponse

    /**
     * GET api/series?title=...&year=...
     */
    @GET("api/series")
    suspend fun getSeries(
        @Query("title") title: String,
        @Query("year")  year:  Int?,
    ): SeriesStreamResponse
}
