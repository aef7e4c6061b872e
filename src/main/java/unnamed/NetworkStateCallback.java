/*
 * Keeps the owner's connectedState flow in step with the network: each capability change sets it
 * true only when the network has both the internet and the validated capability, and losing the
 * network sets it false.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

    public final NetworkState owner;

    public NetworkStateCallback(NetworkState settings) {
        super();
        this.owner = settings;
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        MutableStateFlow<Boolean> state = this.owner.connectedState;
        // A network that claims internet access but is not yet validated counts as disconnected.
        Boolean val = (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
        state.setValue(val);
    }

    @Override
    public final void onLost(Network network) {
        MutableStateFlow<Boolean> state = this.owner.connectedState;
        Boolean val = Boolean.FALSE;
        state.setValue(val);
    }
}
