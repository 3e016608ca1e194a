package app.core

import norrarix.ott.data.catalog.xtream.XtreamCatalogSource
import norrarix.ott.data.local.database.AppDatabase

/** Loads a package through the account, stores it in one transaction, then marks it fresh. */
class FreshPackageLambda(val source: XtreamCatalogSource, val packageId: String) : suspend () -> Unit {
  override suspend fun invoke() {
    val list = source.withAccount(PackageFetchStep(source, packageId, null)) as List<*>
    val database: AppDatabase = source.db
    TransactionRunner.inTransaction(database, PackageStoreStep(source, packageId, list, null))
    // The id is marked fresh only after the fetch and the transaction both finish without
    // throwing.
    source.freshPackageIds.add(packageId)
  }
}
