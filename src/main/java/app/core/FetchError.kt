/*
 * A failed fetch; canRetry mirrors retryable, which defaults false.
 */
package app.core

data class FetchError(
    val message: String,
    val retryable: Boolean = false,
) : FetchResult() {
    val canRetry: Boolean get() = retryable
}
