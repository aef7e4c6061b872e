/*
 * Makes Robolectric report a connected network so the app does not treat itself as offline.
 * online() gets the application's ConnectivityManager and builds a new NetworkCapabilities through
 * its shadow. It adds the internet and validated capabilities and attaches them to whatever
 * network the manager reports as active.
 */
package com.valrirel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Test support: the device state the app reads from the platform. Robolectric's default network
 * reports no capabilities, so the app would see itself offline; a test whose job needs the server
 * calls {@link #online()} before the app first reads the network (NetworkState).
 */
public final class TestDevice {
    /**
     * Never instantiated; the class only offers static helpers.
     */
    private TestDevice() {
    }

    /** The default network has validated internet access, as on a connected device. */
    public static void online() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are tied to the network that is active at this moment, so reads that
        // target a different network do not see them.
        Shadows.shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }
}
