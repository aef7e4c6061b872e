/*
 * Checks how NetworkState derives connectedState from the single ConnectivityManager callback it
 * registers. The test drives that callback by hand, from online through unvalidated and then
 * validated internet to a lost network.
 */
package com.valrirel

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import unnamed.NetworkState

/** NetworkState.connectedState follows the default network through NetworkStateCallback. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkStateTest {
    @Test
    fun onlyValidatedInternetCountsAsConnected() {
        TestDevice.online()
        val app = RuntimeEnvironment.getApplication()
        val settings = NetworkState(app)
        // The state is true before any callback runs, so the value reflects the network that
        // TestDevice.online() set up at construction.
        assertTrue(settings.connectedState.value)

        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // single() fails if construction registered no callback or more than one.
        val callback = shadowOf(manager).networkCallbacks.single()
        val unvalidated = ShadowNetworkCapabilities.newInstance()
        shadowOf(unvalidated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        callback.onCapabilitiesChanged(manager.activeNetwork!!, unvalidated)
        assertFalse(settings.connectedState.value)

        // The same capabilities object gains VALIDATED; only INTERNET together with VALIDATED
        // counts as connected.
        shadowOf(unvalidated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        callback.onCapabilitiesChanged(manager.activeNetwork!!, unvalidated)
        assertTrue(settings.connectedState.value)

        // Losing the network clears the state whatever its last capabilities were.
        callback.onLost(manager.activeNetwork!!)
        assertFalse(settings.connectedState.value)
    }
}
