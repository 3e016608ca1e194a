/*
 * Fetches dub variants for one id and language through the view model's repository and publishes
 * them to its state.
 */
package app.core

import norrarix.ott.presentation.details.MovieDetailViewModel

class DubVariantsLoader(
    private val viewModel: MovieDetailViewModel,
    private val variantId: String,
    private val language: String,
    private val variantType: Int
) {
    suspend fun load() {
        val result = runCatching {
            viewModel.engineRepository.fetchNetnaijaDubVariants(
                listOf(variantId),
                0,
                0,
                language,
                false,
                variantType
            )
        }
        val variants = result.getOrNull().orEmpty()
        // Failures and null become an empty list, and one or zero variants leave the state
        // unchanged.
        if (variants.size > 1) {
            viewModel._dubVariants.value = variants
        }
    }
}
