/*
 * Checks which connectivity broadcasts make NetworkReceiver post a StatusChangedEvent on the
 * default EventBus. The test registers itself as a subscriber, sends five broadcasts through
 * broadcast(), and unregisters in finally so that a failing receiver does not leave it on the bus
 * for later tests. The statuses collected by onStatus must then be exactly 0, 1 and 2.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.robolectric.RuntimeEnvironment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetworkReceiverTest {
    private val posted = mutableListOf<Int>()

    @Subscribe
    fun onStatus(event: StatusChangedEvent) { posted += event.status }

    private fun broadcast(state: NetworkInfo.DetailedState?) {
        val intent = Intent("android.net.conn.CONNECTIVITY_CHANGE")
        // With a null state no network info is attached at all; otherwise the info counts as
        // connected only for CONNECTED.
        if (state != null) intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED))
        NetworkReceiver().onReceive(RuntimeEnvironment.getApplication(), intent)
    }

    @Test
    fun postsConnectedDisconnectedConnectingAndNothingElse() {
        EventBus.getDefault().register(this)
        try {
            broadcast(NetworkInfo.DetailedState.CONNECTED)
            broadcast(NetworkInfo.DetailedState.DISCONNECTED)
            broadcast(NetworkInfo.DetailedState.CONNECTING)
            broadcast(NetworkInfo.DetailedState.SUSPENDED)
            broadcast(null)
        } finally {
            EventBus.getDefault().unregister(this)
        }
        // CONNECTED, DISCONNECTED and CONNECTING map to 0, 1 and 2 in that order, while SUSPENDED
        // and the broadcast without info post nothing.
        assertEquals(listOf(0, 1, 2), posted)
    }
}
