package app.core

/** A failed playlist load. It is a [ReasonedIOException], so the UI's messageFor reads its [code]'s reason. */
class PlaylistException(val code: PlaylistErrorCode, message: String) : ReasonedIOException(code.reason, message)

/** LoadPlaylistAction's name for the same exception. */
typealias LoadException = PlaylistException
