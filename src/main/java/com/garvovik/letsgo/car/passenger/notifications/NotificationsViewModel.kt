/*
 * Loads a first page of passenger notifications through ServerCaller and reports progress through
 * uiState. The state is set to Loading before the call and to Error on failure. Loaded is posted
 * only after the notifications list has been replaced.
 */
package com.garvovik.letsgo.car.passenger.notifications

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garvovik.letsgo.car.passenger.commons.BasicUiState
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.makeNetworkCall

class NotificationsViewModel(application: Application, val serverCaller: ServerCaller) : AndroidViewModel(application) {
    val uiState: MutableLiveData<BasicUiState> = MutableLiveData()
    var notifications: List<NotificationsDto.NotificationDto> = emptyList()

    fun getNotifications() {
        makeNetworkCall({ uiState.value = BasicUiState.Loading }, onError = { uiState.value = BasicUiState.Error }) {
            val notificationsResponse = serverCaller.getNotifications(NotificationsDto.RequestDto(0,20))
            // The list is stored before Loaded is posted, so observers that react to Loaded read
            // the new list.
            notifications = notificationsResponse.notifications
            uiState.postValue(BasicUiState.Loaded)
        }
    }
}
