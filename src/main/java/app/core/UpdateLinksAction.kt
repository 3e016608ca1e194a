/*
 * Suspending wrapper that runs an optional action and returns null when no action was given.
 */
package app.core

class UpdateLinksAction(
    private val action: (() -> Unit)?,
) {
    suspend operator fun invoke(): Unit? {
        return action?.invoke()
    }
}
