package app.core

/** Search result row. */
data class SearchCard(val href: String, val title: String, val year: Int?)
