/*
 * Runs NetNaijaProvider's subject search for a title on the IO dispatcher, passing the stored
 * alternative title, the language and false.
 */
package app.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StreamLoadLambda(
    private val provider: NetNaijaProvider,
    private val altTitle: String,
    private val language: String
) {
    suspend fun invoke(t: String): MutableList<LinkData>? = withContext(Dispatchers.IO) { provider.processSubjectSearch(t, altTitle, false, language) }
}
