package app.core

/** Whether a search hit on a source site is a film or a series. */
enum class MediaType {
    FILM,
    SERIES
}
