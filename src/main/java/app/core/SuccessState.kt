/*
 * Success variant of DetailResult holding an arbitrary, possibly null, payload.
 */
package app.core

data class SuccessState(val data: Any?) : DetailResult() {
    override fun toString(): String = "Success(data=$data)"
}
