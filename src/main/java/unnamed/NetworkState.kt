/*
 * Publishes whether the device has usable internet. The first value is read synchronously from the
 * active network's capabilities, and a registered default-network callback updates the flow from
 * then on.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Network state of the app: [connectedState] is true while the default network has validated
 * internet access. It starts from the current network and follows NetworkStateCallback.
 */
class NetworkState(context: Context) {
    @JvmField
    val connectedState: MutableStateFlow<Boolean>

    init {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = manager?.activeNetwork?.let { manager.getNetworkCapabilities(it) }
        // Both capabilities are needed: a network that offers internet but is not yet validated
        // counts as offline.
        connectedState = MutableStateFlow(
            capabilities != null &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        )
        // Registered only after connectedState is assigned, because the callback is handed this
        // object.
        manager?.registerDefaultNetworkCallback(NetworkStateCallback(this))
    }
}
