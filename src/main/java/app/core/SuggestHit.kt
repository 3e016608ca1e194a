package app.core

data class SuggestHit(val id: Int, val kind: String, val href: String, val title: String, val year: Int?)
