/*
 * Loads the passenger's favorite places from the server and merges them into the persisted
 * favorites, reporting progress through configUiState. loadConfig posts Loading, then runs
 * updateFavorites inside makeNetworkCall; Loaded is posted only after the merge finishes, and the
 * onError callback posts Error.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.config

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.LatLng
import com.garvovik.letsgo.car.passenger.commons.BasicUiState
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.makeNetworkCall
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails

class ConfigLoaderViewModel(
    application: Application,
    private val serverCaller: ServerCaller
) : AndroidViewModel(application) {
    val configUiState = MutableLiveData<BasicUiState>()

    fun loadConfig() {
        configUiState.postValue(BasicUiState.Loading)
        makeNetworkCall(onError = { configUiState.postValue(BasicUiState.Error) },
            call = {
                updateFavorites()
                configUiState.postValue(BasicUiState.Loaded)
            })
    }

    private suspend fun updateFavorites() {
        val response = serverCaller.getFavoritesList()
        val serverFavoritesList = response.list.map {
            RideDetails.SelectedPoint(LatLng(it.lat, it.lng), it.fullAddress, it.name)
        }
        val persistentGlobalState = GlobalFactory.getPersistentGlobalState()
        // If reading the stored favorites throws, the merge starts from an empty list, so only the
        // server list gets stored.
        val previousFavorites = try {
            persistentGlobalState.favorites
        } catch (e: Exception) {
            arrayListOf()
        }
        // Only server favorites at a location not already stored locally are added
        val previousFavoritesLatLngs = previousFavorites.mapNotNull { it.pointLatLng }
        // Matching uses LatLng equality, so a stored point at (1.0, 2.0) blocks a server point at
        // (1.0, 2.0) even with another name, while (1.0, 2.00001) is added.
        val newFavorites = serverFavoritesList.filter {
            !previousFavoritesLatLngs.contains(it.pointLatLng)
        }
        previousFavorites.addAll(newFavorites)
        // The merge only adds, so favorites missing from the server response stay stored.
        persistentGlobalState.favorites = previousFavorites
    }
}
