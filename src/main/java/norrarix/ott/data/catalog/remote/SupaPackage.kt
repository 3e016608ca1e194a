/*
 * Gson model of a catalogue package row.
 */
package norrarix.ott.data.catalog.remote

import com.google.gson.annotations.SerializedName

/**
 * When a column is absent from the JSON, its field keeps the default value. fetchDelta reads these
 * rows filtered by its since watermark.
 */
data class SupaPackage(
    val id: String = "",
    val name: String = "",
    val description: String? = "",
    @SerializedName("logo_url") val logoUrl: String? = "",
    @SerializedName("is_active") val isActive: Boolean = true,
    @SerializedName("is_deleted") val isDeleted: Boolean = false,
    @SerializedName("sort_order") val sortOrder: Int = 0,
    @SerializedName("updated_at") val updatedAt: String = ""
)
