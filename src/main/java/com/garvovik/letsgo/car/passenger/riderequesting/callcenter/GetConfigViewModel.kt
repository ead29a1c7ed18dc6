/*
 * Keeps the call-center flag and the selected temporary passenger in step between local
 * persistence, the server and two LiveData fields that the UI observes. getConfig first posts the
 * stored values so observers get them at once. Then, inside makeNetworkCall, it asks the server,
 * saves the returned flag and posts it again. Choosing or clearing a temporary passenger always
 * updates the LiveData and persistence together, and clearing also requests an FCM token update.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.callcenter

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.MyFirebaseMessagingService
import com.garvovik.letsgo.car.passenger.commons.PersistentGlobalState
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.dto.GetPassengerConfigDto
import com.garvovik.letsgo.car.passenger.commons.makeNetworkCall
import com.garvovik.letsgo.car.passenger.login.ReceivedPassengerData
import java.util.ArrayList

class GetConfigViewModel(
    application: Application,
    val serverCaller: ServerCaller,
    private val persistence: PersistentGlobalState
) : AndroidViewModel(application) {
    /**
     * Exposed only through isCallCenter(). Each getConfig posts the cached flag before the
     * server's answer, so observers may see two values per call.
     */
    private val isCallCenter: MutableLiveData<Boolean> = MutableLiveData()
    val tempPassengerData = MutableLiveData<ReceivedPassengerData?>()

    fun isCallCenter(): MutableLiveData<Boolean> {
        return isCallCenter
    }

    fun getConfig() {
        refreshTempPassengerFromStorage()
        isCallCenter.postValue(persistence.isCallCenter())
        makeNetworkCall {
            val response: GetPassengerConfigDto.ResponseDto = serverCaller.getConfig()
            persistence.setCallCenter(response.isCallCenter)
            isCallCenter().postValue(response.isCallCenter)
            // Outside call-center mode no temporary passenger may remain; the passenger's own
            // favourites stay.
            if (!response.isCallCenter) onTempPassengerSelected(null, null)
        }
    }

    /**
     * The passenger is stored only when both data and token are non-null. If either is null, for
     * example (data, null), the stored temporary passenger is removed and the FCM token is
     * updated.
     */
    fun onTempPassengerSelected(passengerData: ReceivedPassengerData?, token: String?) {
        tempPassengerData.postValue(passengerData)
        if (passengerData != null && token != null) {
            persistence.setTempPassenger(passengerData, token)
        } else {
            persistence.clearTempPassenger()
            MyFirebaseMessagingService.updateFcmToken()
        }
    }

    /**
     * Unlike onTempPassengerSelected(null, null), this also replaces the favourites with an empty
     * list. It does so through the state from GlobalFactory, not the injected persistence.
     */
    fun clearTempPassenger() {
        tempPassengerData.postValue(null)
        persistence.clearTempPassenger()
        GlobalFactory.getPersistentGlobalState().setFavorites(ArrayList())
        MyFirebaseMessagingService.updateFcmToken()
    }

    fun refreshTempPassengerFromStorage() {
        tempPassengerData.postValue(persistence.getTempPassengerData())
    }
}
