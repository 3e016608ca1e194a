/*
 * Creates the battery, network and storage trackers from one Configuration2 and the application
 * context. It exposes them with the context for WorkSpecRepository to build its controllers.
 */
package app.core

import android.content.Context

class TaskExecutor(context: Context, taskExecutor: Configuration2) {
    val context: Context
    val batteryChargingTracker: ObservableState
    val batteryNotLowTracker: ConstraintTracker
    val networkStateTracker: ObservableState
    val storageNotLowTracker: ObservableState

    init {
        // Trackers get the application context, not the given one, so they outlive any
        // shorter-lived context.
        val batteryCharging = ConstraintTracker(context.applicationContext, taskExecutor, 0)
        val batteryNotLow = ConstraintTracker(context.applicationContext, taskExecutor, 1)
        val flags = NetworkStateUtils.defaultFlags
        val networkState = NetworkStateTracker(context.applicationContext, taskExecutor)
        val storageNotLow = ConstraintTracker(context.applicationContext, taskExecutor, 2)
        // Kept as passed in; WorkSpecRepository uses it to look up ConnectivityManager.
        this.context = context
        batteryChargingTracker = batteryCharging
        batteryNotLowTracker = batteryNotLow
        networkStateTracker = networkState
        storageNotLowTracker = storageNotLow
    }
}
