/*
 * Declares the screen callbacks that the ride-request presenter drives, usually one per step of
 * the flow. Open-ride variants sit beside the fixed-route ones. It extends BaseNetworkView and
 * exposes the promo dialog that receives redemption results.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import com.google.android.gms.maps.model.LatLng
import com.garvovik.letsgo.car.passenger.basenetwork.BaseNetworkView
import com.garvovik.letsgo.car.passenger.riderequesting.promo.PromoCodeViewDialog

import kotlin.reflect.KFunction

interface RideRequestingView : BaseNetworkView {
    fun setDestStateUI()

    fun routingStateUI()

    fun validatingDetailsUI()

    fun finalizingDetailsStateUI()

    fun setPickupStateUI()

    fun showCarChoices()

    fun openRideFinalizingDetails()

    fun onDriverAccepted(driverData: DriverDto)

    fun failedToUpdateDestination()

    fun rideCompleted()
    fun showRideReceipt()

    fun waitForDriverOpen()
    fun openRideCompleted()
    fun startTrackingOpenRide()

    fun requestedRideSuccessfully()
    fun onAvailableDriversLocations(driversLocations: List<LatLng>)
    fun onDriverLocation(driverLocation: LatLng)
    fun price(price: Int, balance: Int, currencyName: String)
    fun waitForDriver()
    fun startTrackingRide()
    fun invalidTime()

    fun showNoteEditor()
    fun updateRideNote()
    fun updateRideTime()


    fun onAdminCancelled()

    /**
     * These receive a reference to a status getter rather than a value, so the view can read the
     * driver's current status whenever it needs to.
     */
    fun openRideCompletable(getDriverStatus: KFunction<RideDetails.DriverStatuses>)
    fun unCompletableOpenRide(getDriverStatus: KFunction<RideDetails.DriverStatuses>)
    fun requestingRide()
    fun requestingOpenRide()
    fun updateCarType()
    fun showProgressDialog(message: String)
    fun updateRideStatus(driverStatus: RideDetails.DriverStatuses)

    fun rideCompletable(getDriverStatus: KFunction<RideDetails.DriverStatuses>)
    fun unCompletableRide(getDriverStatus: KFunction<RideDetails.DriverStatuses>)

    fun showTimePicker()
    fun inquireUserAboutAddress()
    fun onInternetConnectionChanged(event: StatusChangedEvent)
    fun showPromoCodeView()
    fun superBackPressed()
    /**
     * Target for the promo redemption results that the presenter forwards.
     */
    val promoCodeViewDialog: PromoCodeViewDialog

}
