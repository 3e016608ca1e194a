/*
 * Pairs an untyped list of packages with an untyped, nullable list of entries.
 */
package app.core

class PackageBundle(
    val packages: List<*>,
    val entries: ArrayList<*>?,
)
