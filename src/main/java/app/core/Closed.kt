/*
 * Failure marker holding an optional cause, printed as Closed(cause).
 */
package app.core

data class Closed(
    val cause: Throwable?
) : FailureMarker() {
    override fun toString() = "Closed($cause)"
}
