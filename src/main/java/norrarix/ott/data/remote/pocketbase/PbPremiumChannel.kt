package norrarix.ott.data.remote.pocketbase

import com.google.gson.annotations.SerializedName

// ── premium_channels ──────────────────────────────────────────────────────────
data class PbPremiumChannel(
    val id        : String  = "",
    val name      : String  = "",
    @SerializedName("logo_url")  val logoUrl  : String = "",
    @SerializedName("stream_id") val streamId : String = "",
    val active    : Boolean = true,
)
