package norrarix.ott.data.remote.pocketbase

import com.google.gson.annotations.SerializedName

// ── channel_viewers ───────────────────────────────────────────────────────────
data class PbChannelViewer(
    val id        : String = "",
    val channel   : String = "",
    @SerializedName("session_id") val sessionId: String = "",
    @SerializedName("last_seen")  val lastSeen : String = "",
)
