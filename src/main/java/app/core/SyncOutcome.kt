package app.core

/** Result of one catalogue sync attempt. */
sealed interface SyncOutcome

/** The catalogue changed; [packageCount] packages are now available. */
data class SyncSucceeded(val packageCount: Int) : SyncOutcome

data class SyncFailed(val message: String) : SyncOutcome

/** Nothing new to apply yet. */
data object SyncPending : SyncOutcome

/** No source is configured, so nothing was synced. */
data object SyncSkipped : SyncOutcome

data object SyncUpToDate : SyncOutcome
