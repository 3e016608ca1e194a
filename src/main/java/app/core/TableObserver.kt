package app.core

/**
 * Base class for observers of a set of database tables.
 *
 * @param tables The names of the observed tables.
 */
abstract class TableObserver(
    val tables: Array<String>,
) {
    /**
     * Called with the set of tables that have been invalidated.
     *
     * @param tables The set of tables that are invalidated.
     */
    abstract fun onInvalidated(tables: Set<String>)
}
