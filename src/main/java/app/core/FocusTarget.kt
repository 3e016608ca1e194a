package app.core

/** The area of the live TV screen that holds D-pad focus. */
enum class FocusTarget {
    PACKAGES,
    PKG_SEARCH,
    CHANNELS,
    CH_SEARCH,
    FILTER,
    PLAYER,
}
