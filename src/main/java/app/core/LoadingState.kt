/*
 * Loading variant of DetailResult: shown while a detail request is in flight.
 */
package app.core

object LoadingState : DetailResult() {
    override fun toString(): String = "Loading"
}
