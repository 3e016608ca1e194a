/*
 * Turns AflaamApi calls into WatchResult values: each fetch runs its request on Dispatchers.IO and
 * maps the outcome to Success, to NotAvailable for HTTP 404, or to NetworkError for other
 * failures, while cancellation still propagates. The two methods share no state.
 */
package norrarix.ott.data.remote.aflaam

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AflaamRepository(private val api: AflaamApi) {

    /**
     * A null year makes Retrofit omit the year query parameter.
     */
    suspend fun fetchMovie(title: String, year: Int?): WatchResult<MovieStreamResponse> =
        withContext(Dispatchers.IO) {
            // runCatching also catches CancellationException, so it is rethrown below to
            // cancel the caller instead of ending as NetworkError.
            runCatching { api.getMovie(title, year) }
                .fold(
                    onSuccess = { WatchResult.Success(it) },
                    onFailure = { e ->
                        when {
                            e is CancellationException -> throw e
                            // Must precede the general HttpException branch, or a 404 would be
                            // reported as a server error instead of NotAvailable.
                            e is retrofit2.HttpException && e.code() == 404 ->
                                WatchResult.NotAvailable("هذا الفيلم غير متوفر للمشاهدة حالياً")
                            // Any other status, e.g. 500, gives a message ending in (500).
                            e is retrofit2.HttpException ->
                                WatchResult.NetworkError("خطأ من الخادم (${e.code()})")
                            // I/O failures map to a connectivity message; any other throwable gets
                            // a generic one.
                            e is java.io.IOException ->
                                WatchResult.NetworkError("تحقق من اتصالك بالإنترنت")
                            else -> WatchResult.NetworkError("حدث خطأ غير متوقع")
                        }
                    }
                )
        }

    /**
     * Same mapping as fetchMovie; only the endpoint, the result type and the 404 message differ.
     */
    suspend fun fetchSeries(title: String, year: Int?): WatchResult<SeriesStreamResponse> =
        withContext(Dispatchers.IO) {
            runCatching { api.getSeries(title, year) }
                .fold(
                    onSuccess = { WatchResult.Success(it) },
                    onFailure = { e ->
                        when {
                            e is CancellationException -> throw e
                            e is retrofit2.HttpException && e.code() == 404 ->
                                WatchResult.NotAvailable("هذا المسلسل غير متوفر للمشاهدة حالياً")
                            e is retrofit2.HttpException ->
                                WatchResult.NetworkError("خطأ من الخادم (${e.code()})")
                            e is java.io.IOException ->
                                WatchResult.NetworkError("تحقق من اتصالك بالإنترنت")
                            else -> WatchResult.NetworkError("حدث خطأ غير متوقع")
                        }
                    }
                )
        }
}
