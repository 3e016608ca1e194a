package app.core

/** How sure a network interception check is that a capture tool is present. */
enum class InterceptionLevel {
    NONE,
    SUSPICIOUS,
    STRONG_INTERCEPTION,
}
