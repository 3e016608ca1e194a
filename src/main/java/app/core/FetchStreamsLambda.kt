/*
 * Fetches streams through the catalog's service, passing its hosts, credentials and optional
 * category.
 */
package app.core

import norrarix.ott.data.catalog.xtream.XtreamCatalogSource

internal suspend fun XtreamCatalogSource.`fetchStreams`(
  credentials: XtreamCredentials,
  categoryId: String?,
): List<XtreamStream> = service.liveStreams(hosts(), credentials, categoryId)
