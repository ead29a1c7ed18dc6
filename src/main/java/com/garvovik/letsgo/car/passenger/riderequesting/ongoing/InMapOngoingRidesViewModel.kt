/*
 * Fetches the ongoing rides from the server and publishes how many there are as LiveData, which
 * the controller observes.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.ongoing

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.makeNetworkCall

class InMapOngoingRidesViewModel (application: Application, private val serverCaller: ServerCaller): AndroidViewModel(application) {

    var ongoingRidesNumber : MutableLiveData<Int> =  MutableLiveData()

    fun getOngoingRides(){
        makeNetworkCall {
            // postValue can be called from any thread, so the count can be set inside the
            // makeNetworkCall block. The count is the size of the response's previousRides list.
            ongoingRidesNumber.postValue(serverCaller.getOngoingRides().previousRides.size)
        }
    }
}
