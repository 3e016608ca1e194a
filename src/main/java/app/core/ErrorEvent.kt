package app.core

internal sealed class EmptyBase {
    /**
     * Error result.
     */
    data class ErrorState(val message: String) : EmptyBase() {
        override fun toString(): String = "Error(message=$message)"
    }
}
