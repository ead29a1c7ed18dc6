/*
 * Reorders a previous ride and reports each step through uiState. For a two-point ride,
 * calculatePrice posts Loading and routes from pickup to destination with MapRouter. The route's
 * distance and duration then go to getPrice, which loads the ongoing rides and asks the server for
 * a price. Other ride types go straight to OrderConfirmation without pricing. A route or price
 * failure posts Error. reorderRide sends the ride id with a price token and posts Successful, and
 * the public vars hold what getPrice loaded for callers to read.
 */
package com.garvovik.letsgo.car.passenger.previous_rides

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.maps.GeoApiContext
import com.google.maps.model.LatLng
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.PassengerApp
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.dto.JwtUtils
import com.garvovik.letsgo.car.passenger.commons.makeNetworkCall
import com.garvovik.letsgo.car.passenger.riderequesting.MapManager
import com.garvovik.letsgo.car.passenger.riderequesting.PriceData
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails
import java.util.Calendar
import java.util.TimeZone
import com.garvovik.letsgo.car.passenger.commons.withDirectionsHost

class DuplicateOrderViewModel(application: Application, val serverCaller: ServerCaller) : AndroidViewModel(application) {

    val uiState = MutableLiveData<DuplicateOrderUiState>()
    var priceData: PriceData? = null
    var priceToken: String? = null
    /**
     * Each ride status is paired with its ride count, so statuses [A, A, B] become [(A, 2), (B,
     * 1)]. The list stays empty until getPrice runs.
     */
    var passengerOngoingRides: List<Pair<RideDetails.DriverStatuses, Int>> = listOf()
    /**
     * Taken from the first previous ride, so it is null when the server returns no rides.
     */
    var passengerPhone: String? = null

    fun calculatePrice(rideDetails: RideWithDriverDTO) {
        if (rideDetails.rideType == RideDetails.RideType.twoPointRide) {
            calculatePriceForTwoPointRide(rideDetails) { distance, duration ->
                getPrice(rideDetails, distance, duration)
            }
        } else {
            // No route or price is fetched here, so priceData and priceToken keep whatever values
            // they already had.
            uiState.postValue(DuplicateOrderUiState.OrderConfirmation)
        }
    }

    private fun calculatePriceForTwoPointRide(rideDetails: RideWithDriverDTO, onRoute: (distance: Double, duration: Double) -> Unit) {
        uiState.postValue(DuplicateOrderUiState.Loading)
        val app = getApplication<PassengerApp>()

        val geoApiContext =
                GeoApiContext.Builder()
                        .apiKey(app.getString(R.string.google_developers_api_key))
                        .withDirectionsHost()
                        .build()
        val currentLatLng = LatLng(rideDetails.pickupLat, rideDetails.pickupLng)
        // Missing destination coordinates fall back to 0.0, so the route is still requested.
        val destinationLatLng = LatLng(rideDetails.destLat ?: 0.0, rideDetails.destLng ?: 0.0)
        // The success callback drops the route points, widens the Float distance to Double and
        // turns a null duration into 0.0. Both failure callbacks post Error.
        MapManager.MapRouter(
                geoApiContext,
                currentLatLng,
                destinationLatLng,
                app,
                { distance: Float, points: ArrayList<com.google.android.gms.maps.model.LatLng>, duration: Double? ->
                    onRoute(distance.toDouble(), duration ?: 0.0)
                },
                { uiState.postValue(DuplicateOrderUiState.Error) },
                { uiState.postValue(DuplicateOrderUiState.Error) })
    }

    private fun getPrice(rideDetails: RideWithDriverDTO, distance: Double, duration: Double?) {
        // Loading is posted again because this runs later, inside the route callback.
        uiState.postValue(DuplicateOrderUiState.Loading)
        makeNetworkCall(
                onError = { uiState.postValue(DuplicateOrderUiState.Error) }
        ) {
            val previousRides = serverCaller.getOngoingRides().previousRides
            passengerOngoingRides = previousRides.groupBy { it.status }.map { (status, rides) -> status to rides.size }
            passengerPhone = previousRides.firstOrNull()?.passengerPhone
            // Hour and minute are not zero-padded, so 9:05 is sent as "9:5:00".
            val cal = Calendar.getInstance(TimeZone.getTimeZone("Africa/Nouakchott"))
            val serverResponse = serverCaller.getPrice(
                    "${cal.get(Calendar.HOUR_OF_DAY)}:${cal.get(Calendar.MINUTE)}:00",
                    distance,
                    duration ?: 0.0,
                    rideDetails.carTypeId,
                    rideDetails.pickupLat,
                    rideDetails.pickupLng,
                    rideDetails.destLat ?: 0.0,
                    rideDetails.destLng ?: 0.0
            )
            // Only status 0 leads to OrderConfirmation, and every other status posts Error.
            if (serverResponse.status == 0) {
                val token = JwtUtils.decoded(serverResponse.priceToken)
                val gson = Gson()
                // The decoded token is read as a map of strings, and its "priceData" entry is then
                // parsed a second time into PriceData.
                priceData = gson.fromJson(
                        gson.fromJson<Map<String, String>>(token, object : TypeToken<Map<String, String>>() {
                        }.type)["priceData"],
                        PriceData::class.java
                )
                // The raw token is kept because reorderRide takes it as an argument.
                priceToken = serverResponse.priceToken
                uiState.postValue(DuplicateOrderUiState.OrderConfirmation)
            } else {
                uiState.postValue(DuplicateOrderUiState.Error)
            }
        }
    }

    /**
     * This uses the priceToken argument, not the field, so the caller chooses which token to send.
     */
    fun reorderRide(rideId: Long, priceToken: String?) {
        uiState.postValue(DuplicateOrderUiState.Loading)
        makeNetworkCall(
            onError = {
                uiState.postValue(DuplicateOrderUiState.Error)
            }) {
            serverCaller.reorderRide(rideId, priceToken)
            // Successful is posted only after serverCaller.reorderRide returns.
            uiState.postValue(DuplicateOrderUiState.Successful)
        }
    }
}
