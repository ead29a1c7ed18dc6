/*
 * Drives a call-center dialog that looks up a passenger by phone or registers a new one,
 * publishing each step through uiState. Both paths show Loading first. On success they reload the
 * passenger's favorites into the persistent global state, then store passengerInfoDto and token. A
 * lookup ends in PassengerFound, and onPassengerSelected later posts PassengerSelected;
 * registration posts PassengerSelected directly.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.callcenter

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.LatLng
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.makeNetworkCall
import com.garvovik.letsgo.car.passenger.commons.dto.GetPassengerInfoDto
import com.garvovik.letsgo.car.passenger.commons.dto.RegisterPassengerByCallCenterDto
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails

class CallCenterPassengerViewModel(application: Application, val serverCaller: ServerCaller) : AndroidViewModel(application) {
    val uiState = MutableLiveData<CallCenterDialogUiState>()
    var passengerInfoDto: GetPassengerInfoDto.PassengerInfoDto? = null
    val tempFavoritesList = mutableListOf<RideDetails.SelectedPoint>()
    var token: String? = null

    fun getPassengerInfo(phone: String) {
        makeNetworkCall(
                { uiState.value = CallCenterDialogUiState.Loading },
                onError = { uiState.value = CallCenterDialogUiState.Error }) {
            val result = serverCaller.getPassengerInfo(GetPassengerInfoDto.RequestDto(phone))

            // Null data means no passenger has this phone, so the dialog switches to registration
            // instead of reporting an error.
            if (result.data == null) {
                uiState.postValue(CallCenterDialogUiState.RegisterPassenger)
            } else {
                // This runs before the info is stored, so if the favorites fetch throws,
                // passengerInfoDto and token keep their earlier values.
                resetFavorites()
                passengerInfoDto = result.data
                token = result.data.token

                uiState.postValue(CallCenterDialogUiState.PassengerFound)
            }
        }
    }

    fun registerPassenger(name: String, optionalEmail: String?, phone: String, isMale: Boolean) {
        makeNetworkCall({ uiState.value = CallCenterDialogUiState.Loading }, onError = { uiState.value = CallCenterDialogUiState.Error }) {
            val result = serverCaller.registerPassengerByCallCenter(RegisterPassengerByCallCenterDto.RequestDto(name, optionalEmail, phone, isMale))

            resetFavorites()
            token = result.token
            // Built from the submitted fields rather than fetched, plus the token the server
            // returned.
            passengerInfoDto = GetPassengerInfoDto.PassengerInfoDto(name, optionalEmail, phone, isMale, result.token)
            uiState.postValue(CallCenterDialogUiState.PassengerSelected)
        }
    }

    fun onPassengerSelected() {
        uiState.postValue(CallCenterDialogUiState.PassengerSelected)
    }

    private suspend fun resetFavorites() {
        // Maps each server favorite to a SelectedPoint from its lat/lng, full address and name.
        val favoritesList = serverCaller.getFavoritesList().list.mapTo(ArrayList()) {
            RideDetails.SelectedPoint(LatLng(it.lat, it.lng), it.fullAddress, it.name)
        }
        GlobalFactory.getPersistentGlobalState().setFavorites(favoritesList)
    }
}
