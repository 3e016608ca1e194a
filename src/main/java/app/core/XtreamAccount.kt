/*
 * Holds one account's username and password as plain strings.
 */
package app.core

data class XtreamAccount(
    val username: String,
    val password: String,
)
