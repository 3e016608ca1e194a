package app.core

/** A channel belonging to a package. */
data class CatalogChannel(
    val id:          String,
    val packageId:   String,
    val name:        String,
    val logoUrl:     String,
    val m3u8Url:     String = "",
    val streamKey:   String = "",
    val category:    String = "",
    val channelNumber: Int  = 0,
    val sortOrder:   Int,
    val isActive:    Boolean = true,
    val country:     String? = null
)
