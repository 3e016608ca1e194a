/*
 * Holds one stream entry read by Gson. Snake_case JSON keys map to the annotated fields, and
 * absent keys stay null.
 */
package app.core

import com.google.gson.annotations.SerializedName

data class XtreamStream(
      val num: String? = null,
      val name: String? = null,
      @SerializedName("stream_id")
      val streamId: String? = null,
      @SerializedName("stream_icon")
      val streamIcon: String? = null,
      @SerializedName("category_id")
      val categoryId: String? = null
  )
