/*
 * Turns connectivity broadcasts into StatusChangedEvent posts on the default EventBus. Connected
 * maps to ONLINE, disconnected to OFFLINE and connecting to CONNECTING; the receiver keeps no
 * state.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.greenrobot.eventbus.EventBus

class NetworkReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with other actions are ignored.
        if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
            val intentExtra = intent.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)
            // Other states, or a missing extra, post nothing.
            if (intentExtra != null && intentExtra.detailedState == NetworkInfo.DetailedState.CONNECTED) {
                EventBus.getDefault().post(StatusChangedEvent(StatusChangedEvent.ONLINE))
            } else
                if (intentExtra != null && intentExtra.detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
                    EventBus.getDefault().post(StatusChangedEvent(StatusChangedEvent.OFFLINE))
                } else
                    if (intentExtra != null && intentExtra.detailedState == NetworkInfo.DetailedState.CONNECTING) {
                        EventBus.getDefault().post(StatusChangedEvent(StatusChangedEvent.CONNECTING))
                    }
        }
    }

}
