/*
 * Gson model for one category entry; a missing key leaves its field null.
 */
package app.core

import com.google.gson.annotations.SerializedName

data class XtreamCategory(
    @SerializedName("category_id")
    val categoryId: String? = null,

    @SerializedName("category_name")
    val categoryName: String? = null,
)
