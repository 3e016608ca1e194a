/*
 * Resolves path to an embed source, or else pairs path with resolver.baseUrl plus a slash.
 */
package app.core

internal class ResolveCategoryPathSuspend(private val resolver: PrimeCSourceResolver, private val path: String) {
    suspend fun resolve(): Pair<String, String> {
        return resolver.extractStreamFromEmbed(path) ?: (path to resolver.baseUrl + "/")
    }
}
