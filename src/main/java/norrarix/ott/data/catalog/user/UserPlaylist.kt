/*
 * Records a playlist source the user added, with its credentials and channel and package counts.
 */
package norrarix.ott.data.catalog.user

/**
 * createdAt is read from the clock at construction, and copy() keeps the old value.
 */
data class UserPlaylist(
    val id: String,
    val name: String,
    val type: Type,
    val url: String,
    val username: String = "",
    val password: String = "",
    val macAddress: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val expiresAt: Long = 0L,
    val liveChannels: Int = 0,
    val packages: Int = 0,
) {
    enum class Type { XTREAM, M3U, MAC }
}
