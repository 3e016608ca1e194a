/*
 * Orders schema migrations by major number, then minor number; from and to play no part in
 * ordering.
 */
package app.core

class SchemaMigration(
    val major: Int,
    val minor: Int,
    val from: String,
    val to: String
) : Comparable<SchemaMigration> {
    override fun compareTo(other: SchemaMigration): Int {
        val dMaj = major - other.major
        return if (dMaj == 0) minor - other.minor else dMaj
    }
}
