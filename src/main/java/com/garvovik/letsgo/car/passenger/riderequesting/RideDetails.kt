/*
 * Holds the mutable state of one passenger ride request, from the chosen points, price and
 * currency to the booking and sender keys and the driver's latest location. Its defaults describe
 * a ride not yet sent: requestId -1, status notRequested, time "now", price 0 and an empty price
 * token. Nested enums give the ride shape, the driver's progress states with their display labels,
 * and car categories. SelectedPoint pairs an optional coordinate with address text.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import com.google.android.gms.maps.model.LatLng
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.Constants
import com.garvovik.letsgo.car.passenger.commons.PassengerApp

data class RideDetails(
                       var requestId:Long = -1,
                       var driverStatus:DriverStatuses = DriverStatuses.notRequested,
                       var carTypeId:Int = 1,
                       var pickupPoint:SelectedPoint = SelectedPoint(),
                       var destinationPoint:SelectedPoint = SelectedPoint(),
                       var notes:String = "",
                       var time:String = "now",
                       var price:Int = 0,
                       var rideType:RideType = RideType.twoPointRide,
                       var bookingKey:String? = null,
                       var driverLocation:LatLng? = null,
                       var senderKey:String? = null,
                       var currencyId: Int = 1,
                       var currencyName: String = Constants.BASE_CURRENCY, //Default Ouguiya
                       var priceToken: String = "") {
    enum class RideType{
        twoPointRide,
        openRide
    }
    enum class DriverStatuses{
        notRequested,
        pending,
        accepted,
        onTheWay,
        arrivedAtPickup,
        passengerOnBoard,
        arrivedAtDestination,
        completed,
        cancelled,
        timedout,
        terminatedByDriver;
        /**
         * The label is looked up through the app-wide context on every read. If that context is
         * null, the safe call yields null, and toString() turns it into the text "null" instead of
         * throwing.
         */
        val uiName: String get() {

            // This when covers every constant with no else branch, so adding a new state will not
            // compile until it is given a label here.
            return when(this){
                notRequested -> PassengerApp.context?.getString(R.string.not_requested).toString()
                pending -> PassengerApp.context?.getString(R.string.finding_driver_state).toString()
                accepted -> PassengerApp.context?.getString(R.string.accepted_state).toString()
                onTheWay -> PassengerApp.context?.getString(R.string.on_the_way_state).toString()
                arrivedAtPickup -> PassengerApp.context?.getString(R.string.arraive_at_pickup).toString()
                passengerOnBoard -> PassengerApp.context?.getString(R.string.passenger_on_board).toString()
                arrivedAtDestination -> PassengerApp.context?.getString(R.string.arrived_at_destination).toString()
                completed -> PassengerApp.context?.getString(R.string.completed_state).toString()
                cancelled -> PassengerApp.context?.getString(R.string.cancelled_state).toString()
                timedout  -> PassengerApp.context?.getString(R.string.timed_out_state).toString()
                terminatedByDriver -> PassengerApp.context?.getString(R.string.terminated_by_driver_state).toString()
            }
        }
    }
    enum class CarType{
        economic,
        vip,
        female,
        interstate,
        large,
        delivery,
    }
    /**
     * pointLatLng stays null until a location is set. Data-class equality compares all three
     * fields, so two points at the same coordinate with different address text are not equal.
     */
    data class SelectedPoint(var pointLatLng:LatLng? = null,
                             var pointAddress:String = NO_ADDRESS,
                             var displayName:String? = null
    ){
        /**
         * Both markers are internal, so only this module can see them. NO_ADDRESS is also the
         * default pointAddress.
         */
        companion object {
            internal val NO_ADDRESS = "No Address found"
            internal val ACCEPTABLE_NO_ADDRESS = "No Address"
        }
    }
}
