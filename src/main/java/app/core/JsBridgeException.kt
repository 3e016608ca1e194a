/*
 * Wraps a throwable together with the CallbackName it belongs to.
 */
package app.core

class JsBridgeException(
    val callbackName: CallbackName,
    override val cause: Throwable,
) : RuntimeException(cause)
