/*
 * A source result holding the list of engine streams found.
 */
package app.core

data class StreamResult(val streams: List<EngineStream>) : SourceResult()
