/*
 * Checks that a category is non-null and its id is in ids; also pairs two values.
 */
package app.core

class LoadingPredicate {
    suspend fun matches(category: IptvPackage?, ids: Set<String>): Boolean = category != null && ids.contains(category.id)
    suspend fun pair(index: Int?, value: String?): Pair<Int?, String?> = Pair(index, value)
}
