/*
 * Result variant that carries an optional failure cause for diagnostics.
 */
package app.core

data class ErrorResult(val cause: Throwable? = null) : SourceResult() {
    override fun toString(): String = "Error(cause=$cause)"
}
