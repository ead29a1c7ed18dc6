/*
 * Loads, saves and deletes the passenger's favorite points through ServerCaller, reporting each
 * operation on its own LiveData. Each operation posts Loading, then runs its request inside
 * makeNetworkCall, where onError posts Error and call ends by posting Loaded. Every result is
 * written to a public field before Loaded is posted, so an observer reacting to Loaded can read
 * favoritesList, newPoint or the deleted coordinates.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.favorites

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.LatLng
import com.garvovik.letsgo.car.passenger.commons.BasicUiState
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.PersistentGlobalState
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.makeNetworkCall
import com.garvovik.letsgo.car.passenger.commons.dto.DeleteFavoritePoint
import com.garvovik.letsgo.car.passenger.commons.dto.SaveFavoritePoint
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails.SelectedPoint

class FavoritesViewModel(
    application: Application,
    private val persistence: PersistentGlobalState,
    private val serverCaller: ServerCaller
) : AndroidViewModel(application) {

    var favoritesList: List<SelectedPoint> = listOf()

    /**
     * Separate states let listing, saving and deleting be observed independently; postValue allows
     * updates from a background thread.
     */
    val listUiState = MutableLiveData<BasicUiState>()
    val saveUiState = MutableLiveData<BasicUiState>()
    val deleteUiState = MutableLiveData<BasicUiState>()

    fun getList() {
        listUiState.postValue(BasicUiState.Loading)
        makeNetworkCall(onError = {
            listUiState.postValue(BasicUiState.Error)
        }, call = {
            serverCaller.getFavoritesList().list.mapTo(ArrayList()) {
                // Each server item keeps its coordinates, full address and name.
                SelectedPoint(LatLng(it.lat, it.lng), it.fullAddress, it.name)
            }.also {
                // The list goes to the global persistent state before favoritesList is replaced,
                // so both hold the same list.
                GlobalFactory.getPersistentGlobalState().setFavorites(it)
                favoritesList = it
            }
            listUiState.postValue(BasicUiState.Loaded)
        })
    }

    var newPoint: SelectedPoint? = null

    fun savePoint(lat: Double, lng: Double, name: String) {
        saveUiState.postValue(BasicUiState.Loading)
        makeNetworkCall(onError = {
            saveUiState.postValue(BasicUiState.Error)
        }, call = {
            serverCaller.saveFavoritePoint(
                SaveFavoritePoint.RequestDto(
                    lat,
                    lng,
                    name
                )
            ).also {
                // The full address comes from the server response, while the name is the one
                // passed in.
                newPoint = SelectedPoint(
                    LatLng(lat, lng),
                    it.fullAddress,
                    name
                )
            }
            saveUiState.postValue(BasicUiState.Loaded)
        })
    }

    /**
     * Set only after the delete request returns, so they identify the point behind the latest
     * Loaded on deleteUiState.
     */
    var deletedPointLat: Double? = null
    var deletedPointLng: Double? = null

    fun deletePoint(lat: Double, lng: Double) {
        deleteUiState.postValue(BasicUiState.Loading)
        makeNetworkCall(onError = {
            deleteUiState.postValue(BasicUiState.Error)
        }, call = {
            serverCaller.deleteFavoritePoint(
                DeleteFavoritePoint.RequestDto(
                    lat,
                    lng
                )
            )
            deletedPointLat = lat
            deletedPointLng = lng
            deleteUiState.postValue(BasicUiState.Loaded)
        })
    }
}
