/*
 * Three-way result: Success carries data, while NotAvailable and NetworkError carry only a
 * message.
 */
package norrarix.ott.data.remote.aflaam

sealed class WatchResult<out T> {
    data class Success<T>(val data: T) : WatchResult<T>()
    data class NotAvailable(val message: String) : WatchResult<Nothing>()
    data class NetworkError(val message: String) : WatchResult<Nothing>()
}
