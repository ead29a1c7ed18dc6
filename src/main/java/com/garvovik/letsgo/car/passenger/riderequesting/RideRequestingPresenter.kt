/*
 * Runs the passenger's ride-request screen as a state machine over UISTATES. Every write to
 * UIState, even of the value it already holds, triggers setUI. setUI updates the fragment, runs
 * that state's entry actions on the interactor, and reports the state back through
 * updatePresenterState. User input reaches event(), which acts only on the pairs handled for the
 * current state. Interactor results come back through methods such as onRideStatusUpdated, price
 * and onDriverLocation, and promo-code outcomes come through the PromoCodePresenterCallback
 * overrides. Both interactors are built lazily from the given factories the first time they are
 * used.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.Context

import com.google.android.gms.maps.model.LatLng
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.basenetwork.NetworkPresenter
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.PersistentGlobalState
import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyLog
import com.garvovik.letsgo.car.passenger.commons.makeNetworkCall
import com.garvovik.letsgo.car.passenger.riderequesting.events.PassengerRideTimedOut
import com.garvovik.letsgo.car.passenger.riderequesting.promo.PromoCodeInteractor
import com.garvovik.letsgo.car.passenger.riderequesting.promo.PromoCodePresenterCallback

import java.util.Locale

import kotlin.properties.Delegates

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The view is typed as the concrete RideRequestingFragment. context is used here only to load the
 * strings for the progress dialogs.
 */
class RideRequestingPresenter(
        private val rideRequestingView: RideRequestingFragment,
        private val context: Context,
        private val getInteractor: () -> RideRequestingInteractor,
        private val getPromoCodeInteractor: () -> PromoCodeInteractor,
) : PromoCodePresenterCallback {


    /**
     * A fixed-route ride moves through pickup, destination, ROUTING, FINALIZING_DETAILS,
     * VALIDATING_DETAILS, REQUESTING_RIDE, WAITING_FOR_DRIVER, the three tracking states,
     * RIDE_COMPLETED and SHOWING_RIDE_RECEIPT, in that order. CLEAR_RIDE then returns it to
     * SET_PICKUP_POINT. An open ride goes from SET_DEST_POINT straight to FINALIZING_DETAILS.
     */
    enum class UISTATES {
        SET_PICKUP_POINT,
        SET_DEST_POINT,
        ROUTING,
        FINALIZING_DETAILS,
        VALIDATING_DETAILS,
        WAITING_FOR_DRIVER,
        TRACKING_RIDE_INITIAL,
        TRACKING_RIDE_UNCOMPLETABLE,
        TRACKING_RIDE_COMPLETABLE,
        REQUESTING_RIDE,
        RIDE_COMPLETED,
        SHOWING_RIDE_RECEIPT;


        companion object {
            /**
             * These are the states in which a ride was requested and has not finished.
             * updateUIState uses this list to spot a stored ongoing ride whose status has since
             * become notRequested.
             */
            val onGoingRideStatus = listOf(WAITING_FOR_DRIVER, TRACKING_RIDE_INITIAL, TRACKING_RIDE_UNCOMPLETABLE, TRACKING_RIDE_COMPLETABLE)

        }
    }

    /**
     * These are the inputs to event(), and their meaning depends on the state. For example, BACK
     * steps back one stage from SET_DEST_POINT through VALIDATING_DETAILS, but it goes to
     * superBackPressed in SET_PICKUP_POINT and from REQUESTING_RIDE onward.
     */
    enum class EVENTS {
        POINT_LATLNG,
        POINT_LATLNG_TEXT,
        BACK,
        ROUTED_SUCCESSFULLY,
        REQUEST_RIDE,
        NO_ADDRESS,
        INVALID_TIME,
        DETAILS_VERIFIYED,
        ADDRESS_ADDED,
        REQUESTED_RIDE_SUCCESSFULLY,
        CANCEL_RIDE,
        DRIVER_DATA,
        RIDE_COMPLETED,
        COMPLETEABLE_RIDE,
        UNCOMPLETABLE_RIDE,
        DRIVER_CANCELLED,
        OPEN_RIDE,
        RIDE_RATED,
        CLEAR_RIDE,
        CALCULATING_PRICE
    }

    /**
     * The factory runs on first access, not at construction, so it runs when the first state
     * change or call needs the interactor.
     */
    private val rideRequestingInteractor by lazy {
        getInteractor()
    }

    /**
     * Read once from GlobalFactory when the presenter is constructed.
     */
    private val persistentGlobalState: PersistentGlobalState = GlobalFactory.getPersistentGlobalState()

    private val promoCodeInteractor: PromoCodeInteractor by lazy {
        getPromoCodeInteractor()
    }

    fun isCallCenterAccount() = persistentGlobalState.isCallCenter()

    /**
     * The observable delegate runs setUI after every assignment, including assigning the current
     * value again. onAddressUpdated and several event branches rely on this to refresh a state.
     * The initial SET_PICKUP_POINT does not fire the delegate, so nothing is drawn until the first
     * assignment, for example the one in onActivityCreated.
     */
    var UIState by Delegates.observable(UISTATES.SET_PICKUP_POINT) { prop, old, anew ->
        setUI(anew)
    }

    fun requestedRideSuccessfully() = rideRequestingView.requestedRideSuccessfully()

    fun onDriverAccepted(driverData: DriverDto) {
        rideRequestingView.onDriverAccepted(driverData)
    }


    /**
     * The order is fixed. The view is told the new state first. Then the state-specific view
     * method and interactor side effects run. updatePresenterState comes last, after those
     * effects. The branches that check isOpenRide depend on passengerChoseOpenRide having been
     * called before the state was assigned.
     */
    private fun setUI(uiState: UISTATES) {
        rideRequestingView.onUiStateUpdated(uiState)

        when (uiState) {
            UISTATES.SET_PICKUP_POINT -> {
                // Entering pickup wipes the whole ride, then asks for drivers around the centre of
                // the map.
                rideRequestingInteractor.clearRide()
                rideRequestingView.setPickupStateUI()

                getDrivers(rideRequestingView.getScreenCenterLocation())
            }

            UISTATES.SET_DEST_POINT -> {
                // Entering destination drops only the destination and keeps the pickup chosen
                // before.
                rideRequestingInteractor.unsetDestPoint()
                rideRequestingView.setDestStateUI()

                getDrivers(rideRequestingView.getScreenCenterLocation())
            }

            UISTATES.ROUTING -> {
                rideRequestingView.routingStateUI()
            }

            UISTATES.FINALIZING_DETAILS -> {
                if (rideRequestingInteractor.isOpenRide())
                    rideRequestingView.openRideFinalizingDetails()
                else
                    rideRequestingView.finalizingDetailsStateUI()
            }

            UISTATES.VALIDATING_DETAILS -> {
                // Just Wait.
                rideRequestingView.validatingDetailsUI()
            }

            UISTATES.REQUESTING_RIDE -> {
                if (rideRequestingInteractor.isOpenRide())
                    rideRequestingView.requestingOpenRide()
                else
                    rideRequestingView.requestingRide()
            }

            UISTATES.WAITING_FOR_DRIVER -> {
                if (rideRequestingInteractor.isOpenRide())
                    rideRequestingView.waitForDriverOpen()
                else
                    rideRequestingView.waitForDriver()
            }
            UISTATES.TRACKING_RIDE_INITIAL -> {
                if (rideRequestingInteractor.isOpenRide())
                    rideRequestingView.startTrackingOpenRide()
                else
                    rideRequestingView.startTrackingRide()
            }
            UISTATES.TRACKING_RIDE_UNCOMPLETABLE -> {
                if (rideRequestingInteractor.isOpenRide())
                    rideRequestingView.unCompletableOpenRide(this::getDriverStatus)
                else
                    rideRequestingView.unCompletableRide(this::getDriverStatus)

                // Both tracking states request the driver location on every entry, including
                // re-entry into the same state.
                rideRequestingInteractor.getDriverLocation()

            }
            UISTATES.TRACKING_RIDE_COMPLETABLE -> {
                if (rideRequestingInteractor.isOpenRide())
                    rideRequestingView.openRideCompletable(this::getDriverStatus)
                else
                    rideRequestingView.rideCompletable(this::getDriverStatus)
                rideRequestingInteractor.getDriverLocation()
            }

            UISTATES.RIDE_COMPLETED -> if (rideRequestingInteractor.isOpenRide())
                rideRequestingView.openRideCompleted()
            else
                rideRequestingView.rideCompleted()

            UISTATES.SHOWING_RIDE_RECEIPT -> {
                rideRequestingView.showRideReceipt()
            }
        }

        rideRequestingInteractor.updatePresenterState(uiState)
    }

    /**
     * The reason string is passed to the interactor unchanged.
     */
    fun cancelRide(reason: String) = rideRequestingInteractor.cancelRide(reason)

    fun onMapPointSelected(point: LatLng, isPickup: Boolean) {
        if (isPickup)
            rideRequestingInteractor.onMapSelectedPickup(point)
        else
            rideRequestingInteractor.onMapSelectedDest(point)
    }


    /**
     * Maps a driver status onto a tracking state. uiState is read only for completed: a ride
     * already showing its receipt stays there, and any other ride goes to RIDE_COMPLETED. Every
     * other status, including null, pending and accepted, clears the ride and returns to pickup,
     * where setUI clears it once more.
     */
    fun onRideStatusUpdated(uiState: UISTATES, driverStatus: RideDetails.DriverStatuses?) {
        when {
            driverStatus == RideDetails.DriverStatuses.onTheWay ||
                    driverStatus == RideDetails.DriverStatuses.arrivedAtPickup -> {
                UIState = UISTATES.TRACKING_RIDE_UNCOMPLETABLE
            }
            driverStatus == RideDetails.DriverStatuses.passengerOnBoard ||
                    driverStatus == RideDetails.DriverStatuses.arrivedAtDestination -> {
                UIState = UISTATES.TRACKING_RIDE_COMPLETABLE
            }
            driverStatus == RideDetails.DriverStatuses.completed -> {
                UIState =
                        if (uiState == UISTATES.SHOWING_RIDE_RECEIPT)
                            UISTATES.SHOWING_RIDE_RECEIPT
                        else
                            UISTATES.RIDE_COMPLETED
            }
            else -> {
                rideRequestingInteractor.clearRide()
                UIState = UISTATES.SET_PICKUP_POINT
            }
        }
    }

    fun onAvailableDriversLocations(driversLocations: List<LatLng>) {
        rideRequestingView.onAvailableDriversLocations(driversLocations)
    }

    /**
     * Each ?: return sits inside the argument list. If any of the four coordinates is null, the
     * method returns before the view is called.
     */
    fun loadActivePromoCode() {
        rideRequestingView.loadActivePromoCode(
                rideRequestingInteractor.currentRide.ride.pickupPoint.pointLatLng?.latitude
                        ?: return,
                rideRequestingInteractor.currentRide.ride.pickupPoint.pointLatLng?.longitude
                        ?: return,
                rideRequestingInteractor.currentRide.ride.destinationPoint.pointLatLng?.latitude
                        ?: return,
                rideRequestingInteractor.currentRide.ride.destinationPoint.pointLatLng?.longitude
                        ?: return
        )
    }

    /**
     * Unlike loadActivePromoCode, a missing coordinate becomes 0.0 here, so the view is always
     * called.
     */
    fun deactivatePromoCode() {
        rideRequestingView.deactivatePromoCode(
                rideRequestingInteractor.currentRide.ride.pickupPoint.pointLatLng?.latitude
                        ?: 0.0,
                rideRequestingInteractor.currentRide.ride.pickupPoint.pointLatLng?.longitude
                        ?: 0.0,
                rideRequestingInteractor.currentRide.ride.destinationPoint.pointLatLng?.latitude
                        ?: 0.0,
                rideRequestingInteractor.currentRide.ride.destinationPoint.pointLatLng?.longitude
                        ?: 0.0
        )
    }

    /**
     * An open ride skips routing. It only shows the metered notice and makes no price request.
     */
    fun calculatePrice() {
        if (rideRequestingInteractor.isOpenRide()) {
            rideRequestingView.showPriceIsMetered()
        } else {
            rideRequestingView.showCalculatingPrice()
            rideRequestingInteractor.calculatePrice()
        }
    }

    fun price(price: Int, pointsBalance: Int, currencyName: String) {
        // The price ends the wait that CALCULATING_PRICE shows on the details.
        if (UIState == UISTATES.FINALIZING_DETAILS) rideRequestingView.dismissProgressDialog()
        rideRequestingView.price(price, pointsBalance, currencyName)
    }

    /**
     * Only events listed under the current state act. Any other pair is logged and ignored,
     * because the inner whens' else branches do nothing.
     */
    fun event(event: EVENTS) {
        // Every event is logged with the state it arrives in, before dispatch. US locale keeps the
        // formatting the same on every device.
        MyLog.d(TAG, String.format(Locale.US, "event %s in UIState %s", event.toString(), UIState.toString()))
        when (UIState) {
            UISTATES.SET_PICKUP_POINT -> {
                when (event) {
                    // A search result only moves the camera. The point is committed when
                    // POINT_LATLNG arrives for the map position.
                    EVENTS.POINT_LATLNG_TEXT ->
                        rideRequestingView.animateToPoint(rideRequestingInteractor.selectedPointFromSearch?.pointLatLng)

                    EVENTS.POINT_LATLNG -> {
                        // true records the current map point as the pickup. Entering
                        // SET_DEST_POINT then starts a fresh destination choice.
                        rideRequestingInteractor.setCurrentMapPoint(true)
                        UIState = UISTATES.SET_DEST_POINT
                        rideRequestingView.shiftCameraSlightly()
                    }

                    EVENTS.BACK -> rideRequestingView.superBackPressed()

                    else -> {}
                }
            }

            UISTATES.SET_DEST_POINT -> {
                when (event) {
                    EVENTS.POINT_LATLNG_TEXT ->
                        rideRequestingView.animateToPoint(rideRequestingInteractor.selectedPointFromSearch?.pointLatLng)

                    EVENTS.POINT_LATLNG -> {
                        // The price and the open-ride flag are reset before the destination is
                        // stored and the route requested, so a price from an earlier choice is not
                        // kept. The state moves to ROUTING before the progress dialog appears.
                        // ROUTED_SUCCESSFULLY is handled only in ROUTING.
                        rideRequestingInteractor.clearRidePrice()
                        rideRequestingInteractor.passengerChoseOpenRide(false)
                        rideRequestingInteractor.setCurrentMapPoint(false)
                        rideRequestingInteractor.getRoute()
                        UIState = UISTATES.ROUTING
                        rideRequestingView.showProgressDialog(context.getString(R.string.obtaining_route))
                    }

                    EVENTS.OPEN_RIDE -> {
                        rideRequestingInteractor.clearRidePrice()
                        // The flag must be set before the state change, because setUI picks
                        // openRideFinalizingDetails by checking isOpenRide. No destination or
                        // route is set for an open ride.
                        rideRequestingInteractor.passengerChoseOpenRide(true)
                        UIState = UISTATES.FINALIZING_DETAILS
                    }

                    EVENTS.BACK -> {
                        rideRequestingInteractor.unsetPickupPoint()
                        UIState = UISTATES.SET_PICKUP_POINT
                    }

                    else -> {}
                }
            }

            UISTATES.ROUTING -> {
                when (event) {
                    EVENTS.ROUTED_SUCCESSFULLY -> {
                        // The promo and the default price are requested before entering
                        // FINALIZING_DETAILS. If a point is missing, loadActivePromoCode does
                        // nothing.
                        loadActivePromoCode()
                        rideRequestingInteractor.getPriceForDefaultSettings()
                        UIState = UISTATES.FINALIZING_DETAILS
                    }

                    EVENTS.BACK -> {
                        rideRequestingInteractor.clearRidePrice()
                        rideRequestingInteractor.unsetDestPoint()
                        UIState = UISTATES.SET_DEST_POINT
                    }
                    else -> {}
                }
            }

            UISTATES.FINALIZING_DETAILS -> {
                when (event) {
                    EVENTS.REQUEST_RIDE -> {
                        // The state is set before validateDetails runs. INVALID_TIME,
                        // DETAILS_VERIFIYED, NO_ADDRESS and CALCULATING_PRICE are handled only in
                        // VALIDATING_DETAILS, so the state must already be VALIDATING_DETAILS when
                        // they arrive.
                        UIState = UISTATES.VALIDATING_DETAILS
                        rideRequestingView.showProgressDialog(context.getString(R.string.validating_ride_request))
                        rideRequestingInteractor.validateDetails()
                    }

                    EVENTS.BACK -> {
                        rideRequestingInteractor.clearRidePrice()
                        rideRequestingInteractor.unsetDestPoint()
                        UIState = UISTATES.SET_DEST_POINT
                    }

                    else -> {}
                }
            }

            UISTATES.VALIDATING_DETAILS -> {
                when (event) {
                    EVENTS.INVALID_TIME -> {
                        UIState = UISTATES.FINALIZING_DETAILS
                        rideRequestingView.invalidTime()
                    }

                    EVENTS.DETAILS_VERIFIYED -> {
                        UIState = UISTATES.REQUESTING_RIDE
                        rideRequestingView.showProgressDialog(context.getString(R.string.sending_ride_request))
                    }

                    EVENTS.NO_ADDRESS -> {
                        // The state is kept. After the passenger adds an address, ADDRESS_ADDED
                        // re-enters VALIDATING_DETAILS and validates again.
                        rideRequestingView.inquireUserAboutAddress()
                    }

                    EVENTS.ADDRESS_ADDED -> {
                        UIState = UISTATES.VALIDATING_DETAILS
                        rideRequestingView.showProgressDialog(context.getString(R.string.validating_ride_request))
                        rideRequestingInteractor.validateDetails()
                    }

                    EVENTS.BACK -> {
                        UIState = UISTATES.FINALIZING_DETAILS
                    }

                    EVENTS.CALCULATING_PRICE -> {
                        // Returns to the details with a wait dialog. price() dismisses the dialog
                        // if the state is still FINALIZING_DETAILS when the price arrives.
                        UIState = UISTATES.FINALIZING_DETAILS
                        rideRequestingView.showProgressDialog(context.getString(R.string.wait_for_price))
                    }
                    else -> {}
                }
            }

            UISTATES.REQUESTING_RIDE -> {
                when (event) {
                    EVENTS.REQUESTED_RIDE_SUCCESSFULLY -> {
                        // Only a successful request moves the ride to WAITING_FOR_DRIVER. BACK
                        // while the request is being sent calls superBackPressed without changing
                        // state.
                        UIState = UISTATES.WAITING_FOR_DRIVER
                    }

                    EVENTS.BACK -> {
                        rideRequestingView.superBackPressed()
                    }

                    else -> {}
                }
            }

            UISTATES.WAITING_FOR_DRIVER -> {
                when (event) {
                    EVENTS.CANCEL_RIDE -> {
                        // No point is unset here. A fixed-route ride is routed again and re-priced
                        // through ROUTING and ROUTED_SUCCESSFULLY. An open ride returns to its
                        // details at once.
                        rideRequestingInteractor.clearRidePrice()
                        if (rideRequestingInteractor.isOpenRide()) {
                            UIState = UISTATES.FINALIZING_DETAILS
                        } else {
                            rideRequestingInteractor.getRoute()
                            UIState = UISTATES.ROUTING
                            rideRequestingView.showProgressDialog(context.getString(R.string.obtaining_route))
                        }
                    }

                    EVENTS.DRIVER_DATA -> {
                        // Driver data moves the ride into the first tracking state.
                        UIState = UISTATES.TRACKING_RIDE_INITIAL
                    }

                    EVENTS.BACK -> {
                        rideRequestingView.superBackPressed()
                    }

                    else -> {}
                }
            }

            UISTATES.TRACKING_RIDE_INITIAL -> {
                when (event) {
                    // Same cancel handling as in WAITING_FOR_DRIVER.
                    EVENTS.CANCEL_RIDE -> {
                        rideRequestingInteractor.clearRidePrice()
                        if (rideRequestingInteractor.isOpenRide()) {
                            UIState = UISTATES.FINALIZING_DETAILS
                        } else {
                            rideRequestingInteractor.getRoute()
                            UIState = UISTATES.ROUTING
                            rideRequestingView.showProgressDialog(context.getString(R.string.obtaining_route))
                        }
                    }

                    EVENTS.UNCOMPLETABLE_RIDE -> {
                        UIState = UISTATES.TRACKING_RIDE_UNCOMPLETABLE
                    }

                    EVENTS.COMPLETEABLE_RIDE -> {
                        UIState = UISTATES.TRACKING_RIDE_COMPLETABLE
                    }
                    EVENTS.RIDE_COMPLETED -> {
                        UIState = UISTATES.RIDE_COMPLETED
                    }

                    EVENTS.BACK -> rideRequestingView.superBackPressed()
                    else -> {}
                }
            }

            UISTATES.TRACKING_RIDE_UNCOMPLETABLE -> {
                when (event) {
                    EVENTS.RIDE_COMPLETED -> {
                        UIState = UISTATES.RIDE_COMPLETED
                    }

                    EVENTS.CANCEL_RIDE -> {
                        rideRequestingInteractor.clearRidePrice()
                        if (rideRequestingInteractor.isOpenRide()) {
                            UIState = UISTATES.FINALIZING_DETAILS
                        } else {
                            rideRequestingInteractor.getRoute()
                            UIState = UISTATES.ROUTING
                            rideRequestingView.showProgressDialog(context.getString(R.string.obtaining_route))
                        }
                    }

                    EVENTS.COMPLETEABLE_RIDE -> {
                        UIState = UISTATES.TRACKING_RIDE_COMPLETABLE
                    }

                    EVENTS.UNCOMPLETABLE_RIDE -> {
                        // Assigning the current state again re-runs setUI, which refreshes the
                        // view and asks for the driver location again.
                        UIState = UISTATES.TRACKING_RIDE_UNCOMPLETABLE
                    }

                    EVENTS.BACK -> rideRequestingView.superBackPressed()

                    else -> {}
                }
            }

            UISTATES.TRACKING_RIDE_COMPLETABLE -> {
                when (event) {
                    EVENTS.RIDE_COMPLETED -> {
                        UIState = UISTATES.RIDE_COMPLETED
                    }
                    // The same refresh-by-reassignment as in the uncompletable state.
                    EVENTS.COMPLETEABLE_RIDE -> {
                        UIState = UISTATES.TRACKING_RIDE_COMPLETABLE

                    }
                    EVENTS.BACK -> rideRequestingView.superBackPressed()
                    else -> {}
                }
            }

            UISTATES.RIDE_COMPLETED -> {
                when (event) {
                    // Rating the ride moves on to the receipt.
                    EVENTS.RIDE_RATED -> {
                        UIState = UISTATES.SHOWING_RIDE_RECEIPT
                    }

                    EVENTS.BACK -> {
                        rideRequestingView.superBackPressed()
                    }
                    else -> {}
                }
            }

            UISTATES.SHOWING_RIDE_RECEIPT -> {
                when (event) {
                    EVENTS.CLEAR_RIDE -> {
                        // The ride is cleared here and cleared again by setUI on entering
                        // SET_PICKUP_POINT.
                        rideRequestingInteractor.clearRide()
                        UIState = UISTATES.SET_PICKUP_POINT
                    }
                    EVENTS.BACK -> {
                        rideRequestingView.superBackPressed()
                    }

                    else -> {}
                }
            }

            else -> {
            }


        }
    }

    /**
     * TimePickerNowListener passes the literal "now" here.
     */
    fun setRideTime(time: String) {
        rideRequestingInteractor.setRideTime(time)
    }

    fun setRideCarType(typeId: Int) {
        rideRequestingInteractor.setRideCarType(typeId)
    }

    fun getSelectedCarTypeId(): Int {
        return rideRequestingInteractor.getSelectedCarTypeId()
    }

    fun setRideNotes(notes: String) {
        rideRequestingInteractor.setRideNotes(notes)

    }

    fun getRideNotes() = rideRequestingInteractor.getRideNotes()

    companion object {
        private val TAG = RideRequestingPresenter::class.java.simpleName
    }

    fun getRidePoints(): List<PointWithAddress> {
        return rideRequestingInteractor.getRidePoints()
    }

    fun getDirectionPositionList(): ArrayList<LatLng> {
        return rideRequestingInteractor.getDirectionPositionList()
    }

    fun setOpenRideDestination() = rideRequestingInteractor.setOpenRideDestination()
    fun failedToUpdateDestination() = rideRequestingView.failedToUpdateDestination()

    fun getDriverStatus() = rideRequestingInteractor.getDriverStatus()

    fun sendRating(rating: Float, review: String) = rideRequestingInteractor.sendRating(rating, review)

    fun showNotes() = rideRequestingView.showNoteEditor()
    fun updateNote() = rideRequestingView.updateRideNote()
    fun changeRideTime() = rideRequestingView.showTimePicker()
    fun updateRideTime() = rideRequestingView.updateRideTime()

    /**
     * Rebuilds UIState from the interactor's stored pair of state and driver status. pending sets
     * WAITING_FOR_DRIVER and accepted sets TRACKING_RIDE_INITIAL. The remaining statuses go
     * through onRideStatusUpdated with the stored state, so a stored receipt screen stays shown.
     */
    fun updateUIState() {
        val rideOnHoldState = rideRequestingInteractor.getUIState()
        when (rideOnHoldState.second) {
            RideDetails.DriverStatuses.notRequested -> {
                // A ride stored as ongoing was cancelled meanwhile. CANCEL_RIDE only acts when the
                // current UIState is WAITING_FOR_DRIVER or one of the tracking states except
                // TRACKING_RIDE_COMPLETABLE. In every other state it is ignored.
                if (UISTATES.onGoingRideStatus.contains(rideOnHoldState.first)) {
                    event(EVENTS.CANCEL_RIDE)
                }
            }
            RideDetails.DriverStatuses.pending -> UIState = UISTATES.WAITING_FOR_DRIVER
            RideDetails.DriverStatuses.accepted -> UIState = UISTATES.TRACKING_RIDE_INITIAL
            else -> onRideStatusUpdated(rideOnHoldState.first, rideOnHoldState.second)
        }

    }

    fun getPrice() = rideRequestingInteractor.getRidePrice()

    /**
     * Returns to WAITING_FOR_DRIVER without calling the interactor.
     */
    fun onDriverCancelled() {
        UIState = UISTATES.WAITING_FOR_DRIVER
    }

    /**
     * The view is told first, then the flow goes back to FINALIZING_DETAILS with the ride details
     * as they stand.
     */
    fun onAdminCancelled() {
        rideRequestingView.onAdminCancelled()
        UIState = UISTATES.FINALIZING_DETAILS
    }

    fun getDriverData() = rideRequestingInteractor.getDriverData()

    fun getRideDistance() = rideRequestingInteractor.getRideDistance()

    fun getRideDuration() = rideRequestingInteractor.getRideDuration()

    fun onDriverLocation(driverLocation: LatLng) {
        rideRequestingView.onDriverLocation(driverLocation)
    }

    fun getLastUpdatedAddresses() = rideRequestingInteractor.getUpdatedAddresses()

    fun getRideTime() = rideRequestingInteractor.getRideTime()

    fun getLastKnownDriverLocation() = rideRequestingInteractor.getUpdatedDriverLocation()

    fun getRideBookingKey() = rideRequestingInteractor.getRideBookingKey()

    /**
     * Assigns the current state again so setUI redraws the screens that show addresses. In any
     * other state, an address update changes nothing here.
     */
    fun onAddressUpdated() {
        if (listOf(UISTATES.FINALIZING_DETAILS,
                        UISTATES.TRACKING_RIDE_UNCOMPLETABLE,
                        UISTATES.TRACKING_RIDE_COMPLETABLE).contains(UIState)) {
            UIState = UIState
        }
    }

    /**
     * Acts only when the stored ride is notRequested. The ride is reset and the pickup step drawn,
     * then any intent data is applied, so neither clearRide call erases it. With a requested ride
     * stored, this method does nothing.
     */
    fun onActivityCreated(rideIntentData: RideRequestingActivity.RideIntentData?) {
        //The passenger is making another ride except ongoing ride.
        if (rideRequestingInteractor.getUIState().second == RideDetails.DriverStatuses.notRequested) {
            rideRequestingInteractor.clearRide()
            UIState = UISTATES.SET_PICKUP_POINT

            rideIntentData?.let {
                rideRequestingInteractor.onRideIntentReceived(rideIntentData)
            }

        }
    }

    /**
     * Built eagerly at construction, around the same fragment.
     */
    val networkPresenter = NetworkPresenter(rideRequestingView)

    fun onPromoButtonClicked() {
        rideRequestingView.showPromoCodeView()
    }

    /**
     * The result arrives through one of the callback overrides below.
     */
    fun redeemPromoCode(promoCode: String) {
        promoCodeInteractor.redeemPromoCode(promoCode)
    }

    /**
     * Each override forwards one redemption result, unchanged, to the fragment's promo dialog.
     */
    override fun onRedeemedSuccessfully(amount: Double) {
        rideRequestingView.promoCodeViewDialog.onRedeemedSuccessfully(amount)
    }

    override fun onPromoExpired() {
        rideRequestingView.promoCodeViewDialog.onPromoExpired()
    }

    override fun onMaxUsersExceeded() {
        rideRequestingView.promoCodeViewDialog.onMaxUsersExceeded()
    }

    override fun onPromoNotFound() {
        rideRequestingView.promoCodeViewDialog.onPromoNotFound()
    }

    override fun onPromoAlreadyUsed() {
        rideRequestingView.promoCodeViewDialog.onPromoAlreadyUsed()
    }

    override fun onPromoNotEligible() {
        rideRequestingView.promoCodeViewDialog.onPromoNotEligible()
    }

    override fun onPromoUnknownError() {
        rideRequestingView.promoCodeViewDialog.onPromoUnknownError()
    }

    override fun onPromoInvalidRequest() {
        rideRequestingView.promoCodeViewDialog.onPromoInvalidRequest()
    }

    override fun onPromoConnectionError() {
        rideRequestingView.promoCodeViewDialog.onPromoConnectionError()
    }

    fun onInternetConnectionChanged(event: StatusChangedEvent) {
        rideRequestingView.onInternetConnectionChanged(event)
    }

    fun onPassengerRideTimedOut(event: PassengerRideTimedOut) {
        rideRequestingView.showPassengerRideTimedOutCallCenterDialog(event.passengerName)
    }

    /**
     * Converts to SimpleLatLng before asking the interactor for drivers near the point.
     */
    fun getDrivers(latLng: LatLng) {
        rideRequestingInteractor.getAvailableDrivers(latLng.toSimpleLatLng())
    }

    /**
     * Reads the first element of the interactor's getUIState(), not this presenter's UIState.
     * isSetPickup makes the same check.
     */
    fun shouldGetDriversLocation(): Boolean {
        return rideRequestingInteractor.getUIState().first == UISTATES.SET_PICKUP_POINT
    }

    fun isSetPickup(): Boolean =
            rideRequestingInteractor.getUIState().first == UISTATES.SET_PICKUP_POINT

    fun isSetDest(): Boolean =
            rideRequestingInteractor.getUIState().first == UISTATES.SET_DEST_POINT

    fun checkRideStatus() = rideRequestingInteractor.checkRideStatus()

    /**
     * Shows a loading dialog and fetches the fees for the current ride's requestId. It then shows
     * the confirmation with the ride's currency. The other two lambdas dismiss the loading dialog
     * and report a connection error. mandatory and isAfterAcceptance pass through to the dialog
     * unchanged.
     */
    fun getCancellationFees(mandatory: Boolean, isAfterAcceptance: Boolean) {
        makeNetworkCall({ rideRequestingView.showProgressDialog(context.getString(R.string.loading)) },
                {
                    rideRequestingView.dismissProgressDialog()
                },
                { rideRequestingView.connectionError() }) {
            val cancellationFees = rideRequestingInteractor.serverCaller.getCancellationFees(rideRequestingInteractor.currentRide.ride.requestId)
            // Switches to the main dispatcher before touching the view.
            withContext(Dispatchers.Main) {
                rideRequestingView.showCancellationConfirmationDialog(
                        cancellationFees.fees,
                        rideRequestingInteractor.currentRide.ride.currencyName,
                        mandatory, isAfterAcceptance)
            }
        }
    }


}

/**
 * Shifts the hour of an "H:M" string and wraps around midnight. The input needs at least one
 * colon, and anything after the minutes is dropped. Example: "1:30".addHour(-3) gives (1 - 3 + 24)
 * % 24 = 22, so the result is "22:30". Minutes are written back as a plain number without padding.
 */
fun String.addHour(hoursToAdd: Int): String {
    val times = split(":")
    val hours = times[0].toInt()
    val minutes = times[1].toInt()
    return "${(hours + hoursToAdd + 24) % 24}:$minutes"
}

/**
 * Converts to a plain pair of doubles, the form getAvailableDrivers takes.
 */
fun LatLng.toSimpleLatLng() = SimpleLatLng(latitude, longitude)
