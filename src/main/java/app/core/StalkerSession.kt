/*
 * Holds a session endpoint and token, stamped with its creation time.
 */
package app.core

data class StalkerSession(
    val endpoint: String,
    val token: String,
    val createdAt: Long = System.currentTimeMillis(),
)
