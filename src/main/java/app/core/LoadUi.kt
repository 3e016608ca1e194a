package app.core

/** State of the dialog shown while a user playlist loads. */
sealed interface LoadUi {
    data object Idle : LoadUi

    /** Loading the playlist named [source]. */
    data class Loading(val source: String) : LoadUi

    /** Loaded: [summary] is the playlist name. */
    data class Loaded(val summary: String, val packageCount: Int, val channelCount: Int) : LoadUi

    /** The active playlist was restored into the catalog. */
    data object Active : LoadUi

    /** Loading failed; [messageRes] names the reason, [onRetry] starts the same load again. */
    data class Failed(val messageRes: Int, val onRetry: () -> Unit) : LoadUi
}
