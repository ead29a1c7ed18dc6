/*
 * Loads the passenger profile in the background and reports progress as a BasicUiState in
 * LiveData: Loading, then Loaded or Error. On success the response DTO is kept in a public field
 * for observers to read.
 */
package com.garvovik.letsgo.car.passenger.profile

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.garvovik.letsgo.car.passenger.commons.BasicUiState
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.dto.GetProfileDto
import com.garvovik.letsgo.car.passenger.commons.makeNetworkCall

class ProfileViewModel(application: Application,
                       val serverCaller: ServerCaller
) : AndroidViewModel(application) {

    val getProfileUiState = MutableLiveData<BasicUiState>()
    var passengerProfileResponseDto: GetProfileDto.PassengerProfileResponseDto? = null

    //region Functions
    fun getProfileInfo() {

        // value is set synchronously here, so Loading is in place before the call starts.
        getProfileUiState.value = BasicUiState.Loading
        makeNetworkCall(
            onError = { getProfileUiState.value = BasicUiState.Error })
        {
            // The DTO is assigned before Loaded is posted, so an observer reacting to Loaded finds
            // it filled. postValue is used because this block may not run on the main thread.
            passengerProfileResponseDto = serverCaller.getProfileInfo().dto
            getProfileUiState.postValue(BasicUiState.Loaded)
        }
    }
    //endregion
}
