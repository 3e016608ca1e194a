package app.core

/** An audio-only live stream (radio, commentary) offered next to the channels. */
data class AudioSource(
    val id: String,
    val name: String,
    val url: String,
    val language: String = "",
    val isActive: Boolean = true,
    val sortOrder: Int = 0,
)
