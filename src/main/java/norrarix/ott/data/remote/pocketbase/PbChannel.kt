package norrarix.ott.data.remote.pocketbase

import com.google.gson.annotations.SerializedName

// ── channels ──────────────────────────────────────────────────────────────────
data class PbChannel(
    val id            : String  = "",
    @SerializedName("package") val packageId : String  = "",
    val name          : String  = "",
    @SerializedName("logo_url") val logoUrl  : String = "",
    val active        : Boolean = true,
    @SerializedName("channel_number") val channelNumber: Int = 0,
    @SerializedName("sort_order")     val sortOrder    : Int = 0,
    @SerializedName("stream_key")     val streamKey    : String = ""
)
