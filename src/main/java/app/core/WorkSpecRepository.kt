/*
 * Holds an ordered list of constraint controllers, either passed in or built from a TaskExecutor's
 * trackers. hasNoConstraintViolations asks every controller whether a WorkSpec breaks its
 * constraint. trackConstraints merges the flows of the controllers that can track the spec into
 * one flow. createStrategy and isSingleControllerActive read only the first entry's active flag,
 * so they need a non-empty list.
 */
package app.core

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import androidx.work.impl.model.WorkSpec
import kotlinx.coroutines.flow.Flow

/**
 * Bundles the constraint controllers and checks or tracks a [WorkSpec]'s constraints with them.
 */
class WorkSpecRepository : WorkConstraintSet {
    /**
     * Typed Any? but cast to ConstraintController or ActiveItem on use, so every entry must be
     * both.
     */
    private val controllers: List<Any?>

    constructor(controllers: ArrayList<Any?>) {
        this.controllers = controllers
    }

    constructor(trackers: TaskExecutor) {
        this.controllers = createControllers(trackers)
    }

    override fun getControllers(): List<Any?> {
        return controllers
    }

    /**
     * When the first controller is active, a LazyList is built over the list with 1. Otherwise an
     * EagerList covers the whole list; an empty list throws on controllers[0].
     */
    override val createStrategy: ListOperation
        get() = if ((controllers[0] as ActiveItem).isActive) {
            LazyList(controllers, 1)
        } else {
            EagerList(controllers)
        }

    override fun isSingleControllerActive(): Boolean {
        // True only for a list of exactly one entry whose controller is active.
        return controllers.size == 1 && (controllers[0] as ActiveItem).isActive
    }

    fun hasNoConstraintViolations(workSpec: WorkSpec): Boolean {
        // Every controller is checked rather than stopping at the first violation, so all of them
        // end up in the description.
        val violations: MutableList<ConstraintController<*>> = ArrayList()
        val iterator: Iterator<*> = controllers.iterator()

        while (iterator.hasNext()) {
            val controller = iterator.next() as ConstraintController<*>
            if (controller.isViolated(workSpec)) {
                violations.add(controller)
            }
        }

        if (!violations.isEmpty()) {
            val logger = Logger2.instance()
            val flags = ConstraintsTrackerUtils.defaultFlags
            // Joins the violated controllers' descriptions with the default ", " separator.
            violations.joinToString(transform = ConstraintLogFormatter.DESCRIBE)
        }

        // An empty controller list has no violations, so the result is true.
        return violations.isEmpty()
    }

    fun trackConstraints(spec: WorkSpec): Flow<Any?> {
        val trackables: MutableList<ConstraintController<*>> = ArrayList()
        val iterator: Iterator<*> = controllers.iterator()

        while (iterator.hasNext()) {
            val controller = iterator.next() as ConstraintController<*>
            // Only controllers that can track this spec contribute a flow.
            if (controller.canTrack(spec)) {
                trackables.add(controller)
            }
        }

        val flows: MutableList<Flow<Any?>> = ArrayList(trackables.size)
        val trackableIterator: Iterator<ConstraintController<*>> = trackables.iterator()

        while (trackableIterator.hasNext()) {
            val it = trackableIterator.next()
            flows.add(it.track(spec.constraints))
        }

        // The per-controller flows are combined into one MultiFlow and wrapped, so callers observe
        // a single flow.
        val flowArray = flows.toList().toTypedArray()
        val combined = MultiFlow(flowArray, 4)
        return wrap(combined)
    }

    companion object {
        /**
         * One network state tracker is shared by five controllers. On SDK 28 and above a
         * ConnectivityManager-based controller is added. Below that it is null and dropped by
         * listOfNotNull, giving 7 entries instead of 8.
         */
        private fun createControllers(trackers: TaskExecutor): List<Any?> {
            val batteryChargingCtrl =
                TrackerController(trackers.batteryChargingTracker, 0)
            val batteryNotLowCtrl = TrackerController(trackers.batteryNotLowTracker)
            val storageNotLowCtrl =
                TrackerController(trackers.storageNotLowTracker, 4)
            val networkStateTracker = trackers.networkStateTracker
            val networkConnectedCtrl = TrackerController(networkStateTracker, 2)
            val networkUnmeteredCtrl = TrackerController(networkStateTracker, 3)
            val networkNotRoamingCtrl = NotRoamingConstraintController(networkStateTracker)
            val unmeteredCtrl = NetworkMeteredController(networkStateTracker)
            val meteredCtrl: NetworkUnmeteredController?
            if (Build.VERSION.SDK_INT >= 28) {
                val flags = ConstraintsTrackerUtils.defaultFlags
                val connectivityManager =
                    trackers.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                meteredCtrl = NetworkUnmeteredController(connectivityManager)
            } else {
                meteredCtrl = null
            }

            return listOfNotNull(
                batteryChargingCtrl,
                batteryNotLowCtrl,
                storageNotLowCtrl,
                networkConnectedCtrl,
                networkUnmeteredCtrl,
                networkNotRoamingCtrl,
                unmeteredCtrl,
                meteredCtrl
            )
        }
    }
}
