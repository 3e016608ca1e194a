package norrarix.ott.data.remote.subtitles

import com.google.gson.annotations.SerializedName

/**
 * One subtitle entry of the OpenSubtitles REST search (`/search/imdbid-...`). Entries built in the
 * app (local files, a link's own subtitle) fill only the fields they know.
 */
data class OpenSubtitle(
    @SerializedName("SubFileName")     val subFileName: String = "",
    @SerializedName("IDSubtitleFile")  val fileId: String = "",
    @SerializedName("LanguageName")    val languageName: String = "",
    @SerializedName("ISO639")          val iso639: String = "",
    @SerializedName("SubDownloadLink") val subDownloadLink: String = "",
    @SerializedName("SubDownloadsCnt") val downloads: Int = 0,
    @SerializedName("SubFromTrusted")  val fromTrusted: String = "0",
) {
    /** The API marks subtitles from trusted uploaders with "1". */
    val isTrusted: Boolean get() = fromTrusted == "1"
}
