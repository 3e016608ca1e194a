/*
 * Immutable data holding a name, a subtitle and an optional profile path.
 */
package app.core

data class TvPerson(val profilePath: String?, val name: String, val subtitle: String)
