/*
 * Gson maps the snake_case JSON names onto these fields, and because every parameter has a
 * default, absent fields keep those defaults.
 */
package norrarix.ott.data.catalog.remote

import com.google.gson.annotations.SerializedName

data class SupaAppConfig(
    @SerializedName("data_version") val dataVersion: Long = 1L,
    @SerializedName("maintenance_mode") val maintenanceMode: Boolean = false,
    @SerializedName("updated_at") val updatedAt: String = ""
)
