package app.core

sealed class DetailResult {
    /**
     * Error result.
     */
    data class ErrorEvent(val message: String) : DetailResult() {
        override fun toString(): String = "Error(message=$message)"
    }
}
