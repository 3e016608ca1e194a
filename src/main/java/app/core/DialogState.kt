package app.core

/** Which dialog the Xtream mode screen shows; NONE when it is closed. */
enum class DialogState {
    NONE,
}
