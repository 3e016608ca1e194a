/*
 * Value type for an index whose equality treats all names starting with "index_" as
 * interchangeable, with hashCode kept consistent with that rule.
 */
package app.core

/** Describes a SQLite index: its name, uniqueness, columns and their sort orders. */
class SqlIndex(
    val name: String,
    val unique: Boolean,
    val columns: List<String>,
    var orders: List<String>
) {
    init {
        // Without explicit orders, every column is sorted ascending.
        if (orders.isEmpty()) {
            // One "ASC" is added per column; three columns give [ASC, ASC, ASC].
            val ascending = java.util.ArrayList<String>(columns.size)
            repeat(columns.size) {
                ascending.add("ASC")
            }
            orders = ascending
        }
    }

    override fun toString(): String {
        return "Index{name='" + name + "', unique=" + unique + ", columns=" + columns + ", orders=" + orders + "'}"
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is SqlIndex) return false
        val index1 = o
        if (unique != index1.unique) return false
        if (columns != index1.columns) return false
        if (orders != index1.orders) return false
        // Generated names (prefixed "index_") match any other generated name; other names must
        // be equal.
        return if (name.startsWith("index_")) {
            index1.name.startsWith("index_")
        } else name == index1.name
    }

    override fun hashCode(): Int {
        // Every "index_" name hashes to the same constant, so indexes that compare equal under
        // equals also get equal hashes.
        var result = if (name.startsWith("index_")) -1184239155 else name.hashCode()
        result = 31 * result + if (unique) 1 else 0
        result = 31 * result + columns.hashCode()
        result = 31 * result + orders.hashCode()
        return result
    }
}
