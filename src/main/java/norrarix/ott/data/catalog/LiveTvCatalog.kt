package norrarix.ott.data.catalog

import app.core.CatalogChannel
import app.core.CatalogPackage

/** One read of the live TV catalog; equal [responseKey]s mean equal contents. */
data class LiveTvCatalog(
    val responseKey: String,
    val packages: List<CatalogPackage>,
    val channels: List<CatalogChannel>,
)
