/*
 * Serves three roles through one ConnectivityManager callback, chosen by kind. Kind 0 keeps a
 * NetworkStateHolder current by pushing a fresh network state into it on every capability change
 * and on loss. Kinds 1 and 2 react only to a network becoming available, by launching a reconnect
 * task in the coroutine scope of a PlaybackController or a NetworkState. The target must have the
 * type its kind casts to, or the callback throws ClassCastException. Events a kind does not handle
 * go to the base class.
 */
package app.core

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build

class NetworkCallback(
    private val target: Any,
    val kind: Int
) : ConnectivityManager.NetworkCallback() {
    /**
     * Kind 1 and kind 2 differ only in the target type and in which reconnect task gets launched;
     * neither task waits here.
     */
    override fun onAvailable(network: Network) {
        when (kind) {
            1 -> {
                val controller = target as PlaybackController
                CoroutineLauncher.launch(controller.coroutineScope, null, null, PlaybackReconnectTask(controller, null), 3)
            }
            2 -> {
                val state = target as StreamPlayer
                CoroutineLauncher.launch(state.coroutineScope, null, null, NetworkReconnectTask(state, null), 3)
            }
            else -> super.onAvailable(network)
        }
    }

    override fun onCapabilitiesChanged(
        network: Network,
        capabilities: NetworkCapabilities
    ) {
        // Only kind 0 reacts here.
        when (kind) {
            0 -> {
                Logger2.get().let { _ ->
                    NetworkStateLoader.defaultFlags.let { _ ->
                        capabilities.toString().let { _ ->
                            Build.VERSION.SDK_INT.let { sdkInt ->
                                (target as NetworkStateHolder).let { holder ->
                                    holder.update(
                                        if (sdkInt >= Build.VERSION_CODES.P) {
                                            // From API 28 on, the state is built straight from the
                                            // delivered capabilities. The third field is inverted,
                                            // so an unmetered Wi-Fi network (NOT_METERED present)
                                            // gives false.
                                            ConstraintState(
                                                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
                                                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
                                                !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED),
                                                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING),
                                            )
                                        } else {
                                            // Below API 28 it ignores the delivered capabilities
                                            // and re-reads the state through the holder's
                                            // connectivityManager.
                                            NetworkStateLoader.getNetworkState(holder.connectivityManager)
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }

            else -> super.onCapabilitiesChanged(network, capabilities)
        }
    }

    /**
     * onLost receives no capabilities, so kind 0 always re-queries the current state and does not
     * build one from the event.
     */
    override fun onLost(network: Network) {
        when (kind) {
            0 -> {
                Logger2.get().let { _ ->
                    NetworkStateLoader.defaultFlags.let { _ ->
                        (target as NetworkStateHolder).let { holder ->
                            holder.update(NetworkStateLoader.getNetworkState(holder.connectivityManager))
                        }
                    }
                }
            }

            else -> super.onLost(network)
        }
    }
}
