package norrarix.ott.data.remote.pocketbase

import com.google.gson.annotations.SerializedName

// ── audio_sources ─────────────────────────────────────────────────────────────
data class PbAudioSource(
    val id         : String  = "",
    val name       : String  = "",
    val url        : String  = "",
    val language   : String  = "",
    val active     : Boolean = true,
    @SerializedName("sort_order") val sortOrder: Int = 0,
)
