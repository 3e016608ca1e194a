/*
 * Plain holder for one channel's id, group, name, logo and command.
 */
package app.core

data class RawStalkerChannel(
    val id: String,
    val groupId: String,
    val name: String,
    val logo: String,
    val cmd: String
)
