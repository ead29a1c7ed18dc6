/*
 * Application-scoped view model for ride details. It reports whether the account is a call-center
 * one by asking the shared PersistentGlobalState.
 */
package com.garvovik.letsgo.car.passenger.previous_rides

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.garvovik.letsgo.car.passenger.commons.PersistentGlobalState

class RideDetailsViewModel(application: Application, val persistentGlobalState: PersistentGlobalState):
    AndroidViewModel(application){
    fun isCallCenterAccount(): Boolean {
        return persistentGlobalState.isCallCenter()
    }
}
