package norrarix.ott.presentation.events

/**
 * Match day relative to today (yesterday / today / tomorrow), with its Arabic label.
 */
enum class MatchDay(val label: String) {
    /**
     * Declared in chronological order, so ordinal and compareTo follow time.
     */
    YESTERDAY("أمس"),
    TODAY("اليوم"),
    TOMORROW("غداً"),
    DAY_AFTER("بعد غد")
}
