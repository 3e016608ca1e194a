package norrarix.ott.data.remote.pocketbase

import com.google.gson.annotations.SerializedName

// ── packages ──────────────────────────────────────────────────────────────────
data class PbPackage(
    val id          : String  = "",
    val name        : String  = "",
    val description : String  = "",
    @SerializedName("logo_url")   val logoUrl  : String = "",
    val active      : Boolean = true,
    @SerializedName("sort_order") val sortOrder: Int    = 0,
)
