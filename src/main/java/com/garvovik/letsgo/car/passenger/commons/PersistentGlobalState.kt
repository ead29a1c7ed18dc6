package com.garvovik.letsgo.car.passenger.commons

import com.google.android.gms.maps.model.LatLng
import com.garvovik.letsgo.car.passenger.login.ReceivedPassengerData
import com.garvovik.letsgo.car.passenger.riderequesting.DriverDto
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingPresenter
import com.garvovik.letsgo.car.passenger.riderequesting.ramadan.Imsakeya
import com.garvovik.letsgo.car.passenger.riderequesting.ramadan.ImsakeyaEntry

/**
 * Implemented by PersistentGlobalStateImplementation, which PassengerApp.onCreate assigns to
 * GlobalFactory.
 */
interface PersistentGlobalState {
    /**
     * The temporary passenger and its token are kept apart from passengerData until
     * clearTempPassenger discards them.
     */
    fun setTempPassenger(data: ReceivedPassengerData, tempToken: String)
    fun clearTempPassenger()
    /**
     * Nullable, so an unset value can be told apart from false.
     */
    var isLoggedIn: Boolean?
    var isRamadan: Boolean?
    var passengerData: ReceivedPassengerData?
    val tempPassengerData: ReceivedPassengerData?
    val accessToken: String
    val originalAccessToken: String
    fun setToken(token: String)
    var refreshToken: String?

    var baseUrl: String?
    var currentRide: RideDetails?
    var routePoints: ArrayList<LatLng>?
    var previousPoints: ArrayList<RideDetails.SelectedPoint>?
    var favorites: ArrayList<RideDetails.SelectedPoint>?
    var routeDistance: Float?
    var routeDuration: Double?
    var requestTime: String?
    var cachedCarTypes: MutableList<PersistentGlobalStateImplementation.CachedCarTypesList>
    var driverData: DriverDto?
    var rideRequestingPresenterUIState: RideRequestingPresenter.UISTATES
    var fcmToken: String?
    var showCarSelector: Boolean
    var lastMaghribSet: ImsakeyaEntry?
    var imsakeya: Imsakeya?
    var discount: Int
    var savedUserName: String?
    var isCallCenter: Boolean
    /**
     * logout calls this before opening RegistrationActivity, so nothing from the old session
     * remains.
     */
    fun deleteAll()
    companion object {
        // Sentinel for a missing token. Compare against this constant rather than writing the
        // value inline.
        val NO_TOKEN = ""
    }
}
