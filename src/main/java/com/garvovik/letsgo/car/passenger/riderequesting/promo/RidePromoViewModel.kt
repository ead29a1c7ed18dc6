/*
 * Fetches and clears the passenger's active ride promo code for a route from pickup to
 * destination, and exposes the results as LiveData for observers. Loading posts the server's promo
 * into activePromoCode. Deactivating toggles dataLoading, clears the promo, and then reloads it
 * for the same coordinates. Its third callback dispatches showError.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.promo

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.makeNetworkCall
import com.garvovik.letsgo.car.passenger.commons.utils.SingleLiveEvent
import com.garvovik.letsgo.car.passenger.commons.utils.dispatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RidePromoViewModel(
        application: Application,
        val serverCaller: ServerCaller
) : AndroidViewModel(application) {

    /**
     * This is written with setValue, so writers must be on the main thread. Only
     * deactivatePromoCode changes it.
     */
    val dataLoading = MutableLiveData<Boolean>()
    val showError = SingleLiveEvent<Void>()
    val activePromoCode = MutableLiveData<GetActiveRidePromoCode.RidePromoDto>()

    fun loadActivePromoCode(pickupLat: Double, pickupLng: Double, destLat: Double, destLng: Double) {
        makeNetworkCall {
            val response = serverCaller.getActivePromoCode(GetActiveRidePromoCode.RequestDto(pickupLat, pickupLng, destLat, destLng))
            // postValue is used here, so this block may run off the main thread.
            activePromoCode.postValue(response.promo)
        }
    }

    fun deactivatePromoCode(pickupLat: Double, pickupLng: Double, destLat: Double, destLng: Double) {
        makeNetworkCall({
            dataLoading.value = true
        }, {
            dataLoading.value = false
        }, {
            dispatch(showError)
        }) {
            serverCaller.deactivatePromoCode()
            // Clearing the promo first means observers see no promo while the reload is pending.
            activePromoCode.postValue(null)
            // Reload the promo for the current route once the old one is cleared
            withContext(Dispatchers.Main) {
                loadActivePromoCode(pickupLat, pickupLng, destLat, destLng)
            }
        }
    }
}
