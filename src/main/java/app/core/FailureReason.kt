package app.core

/** Why loading a user playlist failed; the UI maps each value to a message. */
enum class FailureReason {
    AUTH,
    EXPIRED,
    BAD_URL,
    EMPTY,
    NOT_PLAYLIST,
    UNREACHABLE,
}
