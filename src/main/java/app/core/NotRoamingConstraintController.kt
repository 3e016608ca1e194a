/*
 * Constraint controller for work that needs a non-roaming network. It matches specs whose required
 * network type is NOT_ROAMING and reports reason code 7.
 */
package app.core

import androidx.work.impl.model.WorkSpec

class NotRoamingConstraintController(tracker: ObservableState) : ConstraintController(tracker) {
    private val constraintType = 7

    // Constrained while not connected or while roaming
    override fun isConstrained(value: Any?): Boolean {
        // Any value that is not a ConstraintState throws ClassCastException here.
        val state = value as ConstraintState
        return !(state.isConnected && state.isNotRoaming)
    }

    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiredNetworkType == NetworkType.NOT_ROAMING
    }

    override fun reason(): Int {
        return constraintType
    }

    companion object {
        init {
            // Runs once, when the companion object is first initialized.
            Logger2.w("NetworkNotRoamingCtrlr")
        }
    }
}
