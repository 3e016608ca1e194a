/*
 * Evaluates one of four boolean conditions over an ObservableUiState's value and pending states,
 * chosen by kind.
 */
package app.core

class DerivedStateComputation(
    private val source: ObservableUiState,
    private val kind: Int,
) : () -> Boolean {
    override fun invoke(): Boolean {
        val source = source
        // Kind 3 or any other unknown kind falls to the else branch, which tests only valueState.
        return when (kind) {
            0 -> source.valueState.value != null || source.pendingState.value != null
            1 -> source.pendingState.value != null
            2 ->
                source.valueState.value == null &&
                source.pendingState.value == null
            else -> source.valueState.value != null
        }
    }
}
