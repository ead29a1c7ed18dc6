/*
 * Exposes the current ride's state as properties that read and write straight through to the
 * persistent global state, which is fetched from GlobalFactory on every access. The class holds no
 * fields of its own, so every instance sees and changes the same stored values. A value set
 * through one instance is returned by the next get from any other.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import com.google.android.gms.maps.model.LatLng
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory

class CurrentRide {

    /**
     * When no ride is stored, each read returns a new placeholder with requestId -1 instead of null.
     */
    var ride: RideDetails
        get() = GlobalFactory.getPersistentGlobalState().currentRide ?: RideDetails()
        set(value) {
            GlobalFactory.getPersistentGlobalState().currentRide = value
        }

    /**
     * Null when no driver is stored; unlike ride, no placeholder is substituted.
     */
    var driverData: DriverDto?
        get() = GlobalFactory.getPersistentGlobalState().driverData
        set(value) {
            GlobalFactory.getPersistentGlobalState().driverData = value
        }

    /**
     * May be null, so callers must check it before using the distance.
     */
    var routeDistance: Float?
            get() = GlobalFactory.getPersistentGlobalState().routeDistance
            set(value) {
                GlobalFactory.getPersistentGlobalState().routeDistance = value
            }

    var directionPositionList: ArrayList<LatLng>
            get() = GlobalFactory.getPersistentGlobalState().routePoints
            set(value) {
                GlobalFactory.getPersistentGlobalState().routePoints =  value
            }

    var requestTime: String
            get() = GlobalFactory.getPersistentGlobalState().requestTime
            set(value) {
                GlobalFactory.getPersistentGlobalState().requestTime = value
            }

    var presenterUIState: RideRequestingPresenter.UISTATES
            get() = GlobalFactory.getPersistentGlobalState().rideRequestingPresenterUIState
            set(value) {
                GlobalFactory.getPersistentGlobalState().rideRequestingPresenterUIState = value
            }

    /**
     * Reads may return null, so callers must handle a missing duration; discount and requestTime,
     * by contrast, are non-null.
     */
    var routeDuration: Double?
        get() = GlobalFactory.getPersistentGlobalState().routeDuration
        set(value) {
            GlobalFactory.getPersistentGlobalState().routeDuration = value
        }

    /**
     * Passed through as an Int, with no range check here.
     */
    var discount: Int
            get() = GlobalFactory.getPersistentGlobalState().discount
            set(value) {
                GlobalFactory.getPersistentGlobalState().discount = value
            }
}
