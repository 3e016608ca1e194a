/*
 * Reads the active network from a ConnectivityManager into WorkManager's NetworkState: connected,
 * validated, metered and not roaming.
 */
package app.core

import android.net.ConnectivityManager
import androidx.work.Logger
import androidx.work.impl.constraints.NetworkState

abstract class NetworkStateUtils {
    companion object {
        val defaultFlags: Int = 0

        private val TAG: String = Logger.tagWithPrefix("NetworkStateTracker")

        fun getActiveNetworkState(manager: ConnectivityManager): NetworkState {
            val activeNetworkInfo = manager.activeNetworkInfo
            val isConnected: Boolean = activeNetworkInfo != null && activeNetworkInfo.isConnected
            // If reading capabilities throws SecurityException, the network is reported as not
            // validated instead of failing.
            val isValidated: Boolean = try {
                val activeNetwork = manager.activeNetwork
                // A null capabilities result also counts as not validated.
                val networkCapabilities = manager.getNetworkCapabilities(activeNetwork)
                // 16 = NET_CAPABILITY_VALIDATED
                networkCapabilities?.hasCapability(16) ?: false
            } catch (e: SecurityException) {
                Logger.get()
                false
            }
            return NetworkState(
                isConnected,
                isValidated,
                manager.isActiveNetworkMetered,
                activeNetworkInfo != null && !activeNetworkInfo.isRoaming
            )
        }
    }
}
