package app.core

/** A backend endpoint: its URL and access key. */
data class Endpoint(val url: String, val key: String)
