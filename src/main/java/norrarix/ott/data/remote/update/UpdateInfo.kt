/*
 * Update manifest that Gson builds from JSON, where absent fields keep these defaults.
 */
package norrarix.ott.data.remote.update

import com.google.gson.annotations.SerializedName

data class UpdateInfo(
    @SerializedName("min_version_code") val minVersionCode: Int = Int.MAX_VALUE,
    @SerializedName("latest_version_name") val latestVersionName: String = "",
    @SerializedName("apk_url") val apkUrl: String = "",
    @SerializedName("release_notes") val releaseNotes: String = ""
) {
}
