/*
 * Holds the passenger's ride request while it is being built and moves it through routing,
 * pricing, time validation, booking and tracking for RideRequestingPresenter. Most edits replace
 * currentRide.ride with an edited copy, and the presenter learns the outcome through event(...)
 * calls or its own callbacks. Network work goes through ServerCaller, either with this interactor
 * passed along or inside makeNetworkCall blocks that switch to Dispatchers.Main before touching
 * state. EventBus subscribers run on the main thread and forward driver acceptance, cancellations,
 * locations and status changes. requestNewRide sets requestId to -1 until
 * onRequestedRideSuccessfully stores the server's id, and the status polls skip negative ids.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garvovik.letsgo.car.passenger.basenetwork.NetworkInteractor
import com.garvovik.letsgo.car.passenger.basenetwork.NetworkInteractorImp
import com.garvovik.letsgo.car.passenger.commons.DriverLocationEvent
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.makeNetworkCall
import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyLog
import com.garvovik.letsgo.car.passenger.commons.dto.JwtUtils
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails.RideType.openRide
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails.RideType.twoPointRide
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingActivity.RideIntentData
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingPresenter.EVENTS.BACK
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingPresenter.EVENTS.CALCULATING_PRICE
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingPresenter.EVENTS.CANCEL_RIDE
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingPresenter.EVENTS.DETAILS_VERIFIYED
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingPresenter.EVENTS.INVALID_TIME
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingPresenter.EVENTS.POINT_LATLNG_TEXT
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingPresenter.EVENTS.RIDE_RATED
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingPresenter.EVENTS.ROUTED_SUCCESSFULLY
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingPresenter.UISTATES
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingPresenter.UISTATES.FINALIZING_DETAILS
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingPresenter.UISTATES.ROUTING
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingPresenter.UISTATES.VALIDATING_DETAILS
import com.garvovik.letsgo.car.passenger.riderequesting.events.PassengerRideTimedOut
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar
import java.util.Locale

/**
 * Receives factory lambdas instead of the managers themselves, and resolves them lazily in the
 * fields below.
 */
class RideRequestingInteractor
(
        val rideRequestingPresenter: RideRequestingPresenter,
        val context: Context,
        val serverCaller: ServerCaller,
        val getPointAddressManager: () -> PointAddressManager,
        val getMapManager: () -> MapManager,
        val getTimeSelector: () -> TimeSelector
)
{
    // Holds the last place chosen from autocomplete search, for either pickup or destination. The
    // search handlers park it here instead of writing it into currentRide.
    var selectedPointFromSearch: RideDetails.SelectedPoint? = null
    // True while a price request is in flight. While it is set, calculatePrice refuses to start
    // another request, getRidePrice returns null and currentTime diverts to CALCULATING_PRICE.
    var stillCalculatingPrice = false
    // Single mutable holder for the ride being built, plus route data, discount, driver data and
    // the persisted presenter UI state.
    var currentRide = CurrentRide()
    // Built from the presenter's network presenter. sendRating reports connection errors through
    // it. Only this class can replace it.
    var networkInteractor: NetworkInteractor = NetworkInteractorImp(rideRequestingPresenter.networkPresenter)
        private set
    private var balance: Int? = null
    val TAG = RideRequestingInteractor::class.java.simpleName
    // The provider is not invoked until first access, so the manager only has to exist by the time
    // a map or address method runs, not when this object is constructed.
    private val pointAddressManager: PointAddressManager by lazy {
        getPointAddressManager()
    }
    private val mapManager: MapManager by lazy {
        getMapManager()
    }
    private val timeSelector: TimeSelector by lazy {
        getTimeSelector()
    }

    // Requests a price for the current route. Nothing happens outside the routing, finalizing and
    // validating states, while another price call is running, or when a point's coordinates or the
    // route duration are missing.
    fun calculatePrice() {
        if (!(listOf(ROUTING, FINALIZING_DETAILS, VALIDATING_DETAILS)).contains(rideRequestingPresenter.UIState)) {
            return
        }

        if (stillCalculatingPrice) {
            return
        }

        val pickupLat = currentRide.ride.pickupPoint.pointLatLng?.latitude ?: return
        val pickupLng = currentRide.ride.pickupPoint.pointLatLng?.longitude ?: return
        val destinationLat = currentRide.ride.destinationPoint.pointLatLng?.latitude
                ?: return
        val destinationLng = currentRide.ride.destinationPoint.pointLatLng?.longitude
                ?: return
        // Distance is allowed to stay null and is passed on as null. Only an exact zero distance
        // is rejected below.
        val routeDistance: Double? = currentRide.routeDistance?.toDouble()
        val routeDuration = currentRide.routeDuration ?: return
        // A zero-length route cannot be priced, so the presenter is sent BACK instead.
        if (routeDistance == 0.0) {
            rideRequestingPresenter.event(BACK)
            return
        }
        // The loading callbacks raise and clear the in-flight flag around the call.
        makeNetworkCall(showLoading = {
            stillCalculatingPrice = true
        }, hideLoading = {
            stillCalculatingPrice = false
        }) {

            // requestTime is the value set through setTimeForPrice, which is separate from the
            // ride's own time field.
            val response = serverCaller.getPrice(
                                    currentRide.requestTime,
                                    routeDistance,
                                    routeDuration,
                                    currentRide.ride.carTypeId,
                                    pickupLat,
                                    pickupLng,
                                    destinationLat,
                                    destinationLng)

            stillCalculatingPrice = false
            withContext(Dispatchers.Main) {
                // Only status 0 is applied, on the main thread. Any other status is ignored, and
                // the previous price stays in place.
                when (response.status) {
                    0 -> onPriceReturned(response)
                    else -> {
                    }
                }
            }
        }
    }

    // Reads the price out of the token itself. The decoded token is parsed as a string map, and
    // its priceData entry is parsed again as PriceData JSON. The raw token is kept on the ride
    // because requestNewRide sends it with a two-point request.
    fun onPriceReturned(priceResponse: PriceResponse) {
        val gson = Gson()
        stillCalculatingPrice = false
        val details = currentRide.ride.copy()
        val tokenData = gson.fromJson<Map<String, String>>(JwtUtils.decoded(priceResponse.priceToken), object : TypeToken<Map<String, String>>() {
        }.type)
        val priceData = gson.fromJson<PriceData>(tokenData["priceData"], PriceData::class.java)
        // Payable price and currency go on the ride. The total discount is kept on currentRide,
        // where getRidePrice reads it and the unset, clear and ride-type methods reset it.
        details.price = priceData.payablePrice
        details.currencyId = priceData.currencyId
        details.currencyName = priceData.currencyName
        details.priceToken = priceResponse.priceToken
        currentRide.ride = details
        currentRide.discount = priceData.totalDiscount
        rideRequestingPresenter.price(priceData.payablePrice, priceData.totalDiscount, priceData.currencyName)
    }

    // Sends the ride to the server. Open rides go as an OpenRideDetails wrapper; other rides go as
    // the ride plus its price token.
    fun requestNewRide() {
        val details = currentRide.ride.copy()
        details.pickupPoint = currentRide.ride.pickupPoint.copy()
        details.destinationPoint = currentRide.ride.destinationPoint.copy()


        // -1 marks the ride as not yet booked. checkRideStatus and getUpdatedDriverLocation return
        // early on negative ids until onRequestedRideSuccessfully stores the server id.
        details.requestId = -1
        currentRide.ride = details
        if (currentRide.ride.rideType == openRide) {
            serverCaller.requestOpenRide(OpenRideDetails(currentRide.ride), this)
        } else {
            serverCaller.requestRide(currentRide.ride, this, currentRide.ride.priceToken)
        }
    }

    // Records the booking: the server request id, the booking key and a pending driver status. It
    // then lets the presenter move on.
    fun onRequestedRideSuccessfully(request_id: Long, bookingKey: String) {
        val details = currentRide.ride.copy()
        details.requestId = request_id
        details.bookingKey = bookingKey
        details.driverStatus = RideDetails.DriverStatuses.pending
        currentRide.ride = details
        rideRequestingPresenter.requestedRideSuccessfully()
    }

    // Resets the ride both here and in the persistent global state, so getUpdatedAddresses also
    // sees empty points afterwards. It also points the stored UI state back to pickup selection.
    fun clearRide() {
        currentRide.ride = RideDetails()
        GlobalFactory.getPersistentGlobalState().apply {
            this.currentRide = RideDetails()
            this.driverData = null
            this.rideRequestingPresenterUIState = UISTATES.SET_PICKUP_POINT
        }
        currentRide.discount = 0
    }

    /**
     * EventBus Response
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDriverAccepted(event: DriverAcceptedEvent) {
        // Uses driver data already stored on currentRide, not anything carried by the event. With
        // no stored driver data, the event is ignored.
        rideRequestingPresenter.onDriverAccepted(currentRide.driverData ?: return)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdminCancelled(event: AdminCancelledEvent) {
        // Cancellations that carry another request's id, or no id at all, are logged and ignored.
        // Only a cancellation for the current request reaches the presenter.
        val id = event.requestId
        val myId = currentRide.ride.requestId
        if(id == null || id != myId) {
            MyLog.d(TAG, String.format(Locale.US, "request Id %d doesn't match current ride", event.requestId))
            return
        }
        rideRequestingPresenter.onAdminCancelled()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDriverCancelled(event: DriverCancelledEvent) {
        rideRequestingPresenter.onDriverCancelled()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDriverLocation(event: DriverLocationEvent) {
        // Also clears the price flag, so getRidePrice returns a value once driver locations
        // arrive.
        stillCalculatingPrice = false
        rideRequestingPresenter.onDriverLocation(event.driverLocation)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRideStatusUpdated(event: RideStatusUpdated) {
        // Only updates for the current request id count. The presenter receives the stored UI
        // state and driver status, not values taken from the event.
        if (event.requestId == currentRide.ride.requestId) {
            rideRequestingPresenter.onRideStatusUpdated(currentRide.presenterUIState, currentRide.ride.driverStatus)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInternetConnectionChanged(event: StatusChangedEvent) {
        rideRequestingPresenter.onInternetConnectionChanged(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPassengerRideTimedOut(event: PassengerRideTimedOut) {
        rideRequestingPresenter.onPassengerRideTimedOut(event)
    }

    fun cancelRide(reason: String) {
        val id = currentRide.ride.requestId
        // Cancels through the global server caller rather than the injected one, using whatever
        // request id the ride currently holds.
        GlobalFactory.getServerCaller().cancelRide(id, reason, this)
    }

    fun validateDetails() {
        // Get the server time, then check that the chosen time is between now and 3 days ahead
        MyLog.d(TAG, "First: checking addresses")
        MyLog.d(TAG, "Checking Time")

        // The time check itself is done in currentTime, which takes the server time as a string.
        serverCaller.getTime(this)
    }

    fun onFailedToGetTime() {
        rideRequestingPresenter.event(BACK)
    }

    // Decides the next step once the server time is known. An invalid time gives INVALID_TIME. A
    // valid time with a price still pending retries pricing. Otherwise the details are verified
    // and the ride is requested.
    fun currentTime(currentTime: String) {
        MyLog.d(TAG, "Got current time from server")
        if (isValidTime(currentTime)) {
            MyLog.d(TAG, "ride Time is valid")
            if (stillCalculatingPrice) { // for some reason the price hasn't been returned yet
                rideRequestingPresenter.event(CALCULATING_PRICE)
                calculatePrice()
            } else {
                rideRequestingPresenter.event(DETAILS_VERIFIYED)
                requestNewRide()
            }
        } else {
            MyLog.d(TAG, "ride Time is invalid")
            rideRequestingPresenter.event(INVALID_TIME)
        }
    }

    // The literal "now" always passes without parsing. Otherwise both strings are read as
    // millisecond longs, and the ride time must fall in the inclusive window from the server time
    // to three days later. For example, server time 1000000000000 accepts ride times 1000000000000
    // through 1000259200000, while 999999999999 fails.
    private fun isValidTime(currentTime: String): Boolean {
        if ("now" == currentRide.ride.time) {
            return true
        }
        val currentTimeLong = java.lang.Long.parseLong(currentTime)
        val rideTime = java.lang.Long.parseLong(currentRide.ride.time)
        return rideTime in currentTimeLong..(currentTimeLong + 259200000) // 3 days in milliseconds
    }

    // Parks the search result only; currentRide is not touched here. Map selection, by contrast,
    // writes the coordinates into the ride at once.
    fun onPlaceAutocompleteSelectedPickup(point: RideDetails.SelectedPoint) {
        selectedPointFromSearch = point
        rideRequestingPresenter.event(POINT_LATLNG_TEXT)
    }

    // Fills both points and the sender key from an incoming intent. Because pickup is already
    // filled in, the UI state jumps straight to destination setting.
    fun onRideIntentReceived(rideIntentData: RideIntentData) {
        rideRequestingPresenter.UIState = UISTATES.SET_DEST_POINT
        // Nested points are copied as well, so the edits below land in new point objects rather
        // than in the ones the previous ride value still references.
        val details = currentRide.ride.copy()
        details.pickupPoint = currentRide.ride.pickupPoint.copy()
        details.destinationPoint = currentRide.ride.destinationPoint.copy()
        details.pickupPoint.apply {
            pointLatLng = rideIntentData.pickupLatLng
            pointAddress = rideIntentData.pickupAddress
        }
        details.destinationPoint.apply {
            pointLatLng = rideIntentData.destLatLng
            pointAddress = rideIntentData.destAddress
        }

        details.senderKey = rideIntentData.senderKey

        currentRide.ride = details

        rideRequestingPresenter.event(POINT_LATLNG_TEXT)
    }

    fun onPlaceAutocompleteSelectedDest(point: RideDetails.SelectedPoint) {
        selectedPointFromSearch = point
        rideRequestingPresenter.event(POINT_LATLNG_TEXT)
    }

    // Stores the tapped coordinates first, then asks for their address.
    // onPickupPointAddressUpdated writes that address when the callback fires.
    fun onMapSelectedPickup(pointLatLng: LatLng) {
        val details = currentRide.ride.copy()
        details.pickupPoint = currentRide.ride.pickupPoint.copy()
        details.destinationPoint = currentRide.ride.destinationPoint.copy()
        details.pickupPoint.pointLatLng = pointLatLng
        currentRide.ride = details
        pointAddressManager.getAddress(currentRide.ride.pickupPoint.pointLatLng, false)
        { address -> onPickupPointAddressUpdated(address) }
    }

    // Same flow as pickup selection, except that the address lands through
    // onDestinationPointAddressUpdated.
    fun onMapSelectedDest(pointLatLng: LatLng) {
        val details = currentRide.ride.copy()
        details.pickupPoint = currentRide.ride.pickupPoint.copy()
        details.destinationPoint = currentRide.ride.destinationPoint.copy()
        details.destinationPoint.pointLatLng = pointLatLng
        currentRide.ride = details
        pointAddressManager.getAddress(currentRide.ride.destinationPoint.pointLatLng, false)
        { address -> onDestinationPointAddressUpdated(address) }
    }

    // Returns the live point object, not a copy, so changing it changes the current ride.
    fun getPickup(): RideDetails.SelectedPoint {
        return currentRide.ride.pickupPoint
    }


    fun getDest(): RideDetails.SelectedPoint {
        return currentRide.ride.destinationPoint
    }


    fun getAvailableDrivers(latLng: SimpleLatLng) {
        serverCaller.getAvailableDrivers(this, latLng)
    }

    // Passes the positions straight to the presenter.
    fun onAvailableDriversLocations(driversLocations: List<LatLng>) {
        rideRequestingPresenter.onAvailableDriversLocations(driversLocations)
    }

    // isValidTime later expects either "now" or a millisecond timestamp string in this field.
    fun setRideTime(time: String) {
        val details = currentRide.ride.copy()
        details.pickupPoint = currentRide.ride.pickupPoint.copy()
        details.destinationPoint = currentRide.ride.destinationPoint.copy()
        details.time = time
        currentRide.ride = details
    }

    fun setRideCarType(carTypeId: Int) {
        val details = currentRide.ride.copy()
        details.pickupPoint = currentRide.ride.pickupPoint.copy()
        details.destinationPoint = currentRide.ride.destinationPoint.copy()
        details.carTypeId = carTypeId
        currentRide.ride = details
    }

    fun getSelectedCarTypeId(): Int {
        return currentRide.ride.copy().carTypeId
    }

    // Only affects pricing. calculatePrice sends requestTime, while validation checks the ride's
    // own time.
    fun setTimeForPrice(time: String) {
        currentRide.requestTime = time
    }

    fun setRideNotes(notes: String) {
        val details = currentRide.ride.copy()
        details.pickupPoint = currentRide.ride.pickupPoint.copy()
        details.destinationPoint = currentRide.ride.destinationPoint.copy()
        details.notes = notes
        currentRide.ride = details

    }

    fun getRideNotes(): String {
        return currentRide.ride.notes
    }

    // Replaces the pickup with an empty point. Unlike unsetDestPoint, it leaves the route, price
    // and discount as they are.
    fun unsetPickupPoint() {
        val details = currentRide.ride.copy()
        details.pickupPoint = RideDetails.SelectedPoint()
        currentRide.ride = details
    }

    fun setCurrentMapPoint(isPickup: Boolean) {
        mapManager.setCurrentPointLatLng(isPickup)
    }

    // Builds the list in pickup, destination order and leaves out any point without coordinates,
    // so it holds zero, one or two entries.
    fun getRidePoints(): List<PointWithAddress> {
        val pickupPoint = currentRide.ride.pickupPoint.pointLatLng?.let { pointLatLng ->
            PointWithAddress(pointLatLng, currentRide.ride.pickupPoint.pointAddress)
        }
        val destinationPoint = currentRide.ride.destinationPoint.pointLatLng?.let { pointLatLng ->
            PointWithAddress(pointLatLng, currentRide.ride.destinationPoint.pointAddress)
        }
        val pointsWithAddress = ArrayList<PointWithAddress>()
        pickupPoint?.let { pointsWithAddress.add(it) }
        destinationPoint?.let { pointsWithAddress.add(it) }
        return pointsWithAddress
    }

    // Clearing the destination also drops everything derived from it: the price, the discount, the
    // route polyline and the sender key.
    fun unsetDestPoint() {
        val details = currentRide.ride.copy()
        details.price = 0
        details.destinationPoint = RideDetails.SelectedPoint()
        details.senderKey = null
        currentRide.directionPositionList = ArrayList()
        currentRide.ride = details
        currentRide.discount = 0
    }

    // Returns the stored list itself, so callers share it with currentRide.
    fun getDirectionPositionList(): ArrayList<LatLng> {
        return currentRide.directionPositionList
    }

    fun getRoute() {
        // Method references route each outcome to one of the three handlers below.
        mapManager.getRoute(this::onDirectionOk, this::onDirectionNotOk, this::onDirectionFailure)
    }

    // Stores the distance, duration and route points that calculatePrice and
    // getDirectionPositionList later read, then reports success.
    private fun onDirectionOk(dist: Float, directionPositionList: ArrayList<LatLng>, duration: Double?) {
        currentRide.routeDistance = dist
        currentRide.routeDuration = duration
        currentRide.directionPositionList = directionPositionList
        rideRequestingPresenter.event(ROUTED_SUCCESSFULLY)
    }

    // Both failure handlers show a short message and send BACK. This one points at connectivity;
    // the not-ok case asks for a nearby point.
    private fun onDirectionFailure() {
        Toast.makeText(context, "Failed to obtain route, check your internet connection and try again later", Toast.LENGTH_SHORT).show()
        rideRequestingPresenter.event(BACK)
    }

    private fun onDirectionNotOk() {
        Toast.makeText(context, "Failed to obtain route, please try a nearby point", Toast.LENGTH_SHORT).show()
        rideRequestingPresenter.event(BACK)
    }

    fun getRideTime(): String {
        return currentRide.ride.time
    }

    // Passes the current hour of day and 0 to the time selector before pricing. For example, at
    // 14:37 it passes 14 and 0.
    fun getPriceForDefaultSettings() {
        val currentTime = Calendar.getInstance()
        timeSelector.setRequestTime(currentTime.get(Calendar.HOUR_OF_DAY), 0)
        calculatePrice()
    }

    // Switching the ride type resets the discount but keeps the price.
    fun passengerChoseOpenRide(isOpenRide: Boolean) {
        val details = currentRide.ride.copy()
        details.pickupPoint = currentRide.ride.pickupPoint.copy()
        details.destinationPoint = currentRide.ride.destinationPoint.copy()
        if (isOpenRide) {
            details.rideType = openRide
        } else {
            details.rideType = twoPointRide
        }
        currentRide.ride = details
        currentRide.discount = 0
    }

    // Zeroes the price and discount, leaving the points and route in place.
    fun clearRidePrice() {
        currentRide.discount = 0
        val details = currentRide.ride.copy()
        details.price = 0
        currentRide.ride = details
    }

    private fun onDestinationPointAddressUpdated(address: String) {
        val details = currentRide.ride.copy()
        details.pickupPoint = currentRide.ride.pickupPoint.copy()
        details.destinationPoint = currentRide.ride.destinationPoint.copy()
        details.destinationPoint.pointAddress = address
        // For open rides, the new destination is also sent to the server under the ride's request
        // id. Its coordinates come from the current ride, which onMapSelectedDest set before the
        // address lookup.
        if (currentRide.ride.rideType == openRide) {
            val newDestinationPoint = DestUpdateDto(
                    lat = currentRide.ride.destinationPoint.pointLatLng!!.latitude,
                    lng = currentRide.ride.destinationPoint.pointLatLng!!.longitude,
                    address = details.destinationPoint.pointAddress,
                    rideId = currentRide.ride.requestId)
            serverCaller.updateDestination(newDestinationPoint, this)
        }
        currentRide.ride = details
        rideRequestingPresenter.onAddressUpdated()
    }

    // Writes the looked-up address into the pickup and tells the presenter.
    private fun onPickupPointAddressUpdated(address: String) {
        val details = currentRide.ride.copy()
        details.pickupPoint = currentRide.ride.pickupPoint.copy()
        details.destinationPoint = currentRide.ride.destinationPoint.copy()
        details.pickupPoint.pointAddress = address
        currentRide.ride = details
        rideRequestingPresenter.onAddressUpdated()
    }

    fun getRideType(): RideDetails.RideType{
        return currentRide.ride.rideType
    }

    // Does nothing for two-point rides. For open rides, it asks the map manager to set its current
    // point as the destination.
    fun setOpenRideDestination() {
        if (currentRide.ride.rideType == openRide) {
            setCurrentMapPoint(isPickup = false)
        }
    }

    // Drops the destination point entirely while keeping the pickup, then lets the presenter
    // react.
    fun failedToUpdateDestination() {
        val details = currentRide.ride.copy()
        details.pickupPoint = currentRide.ride.pickupPoint.copy()
        details.destinationPoint = RideDetails.SelectedPoint()
        currentRide.ride = details
        rideRequestingPresenter.failedToUpdateDestination()
    }

    fun getDriverStatus(): RideDetails.DriverStatuses {
        return currentRide.ride.driverStatus
    }

    // Sends the rating inside makeNetworkCall and reports RIDE_RATED on the main thread. Errors go
    // to the network interactor's connection-error handler.
    fun sendRating(rating: Float, review: String) {
        makeNetworkCall(onError = {
            networkInteractor.connectionError()
        }, call = {
            serverCaller.sendRating(currentRide.ride.requestId, rating.toDouble(), review)
            withContext(Dispatchers.Main) {
                ratedSuccessfully()
            }
        })
    }

    fun ratedSuccessfully() {
        rideRequestingPresenter.event(RIDE_RATED)
    }

    // Replaces just the pickup address with the verified one.
    fun onPickupAddressVerified(address: String) {
        val details = currentRide.ride.copy()
        details.pickupPoint = currentRide.ride.pickupPoint.copy()
        details.pickupPoint.pointAddress = address
        currentRide.ride = details
    }

    fun onDestAddressVerified(address: String) {
        val details = currentRide.ride.copy()
        details.destinationPoint = currentRide.ride.destinationPoint.copy()
        details.destinationPoint.pointAddress = address
        currentRide.ride = details
    }

    fun isOpenRide(): Boolean {
        return currentRide.ride.rideType == openRide
    }

    // The UI state kept on currentRide is what onRideStatusUpdated and getUIState hand back to the
    // presenter.
    internal fun updatePresenterState(state: UISTATES) {
        currentRide.presenterUIState = state
    }

    internal fun getUIState(): Pair<UISTATES, RideDetails.DriverStatuses?> {
        return Pair(currentRide.presenterUIState, currentRide.ride.driverStatus)
    }

    // Returns null while a price request is running, so callers can tell a pending price from a
    // real one. Otherwise it returns the ride's price, discount and currency.
    fun getRidePrice(): PricePm? {
        if (stillCalculatingPrice) {
            Log.d("getRidePrice", "stillCalculatingPrice true")
            return null
        } else {
            Log.d("getRidePrice", "stillCalculatingPrice false")
            return PricePm(currentRide.ride.price, currentRide.discount, currentRide.ride.currencyId, currentRide.ride.currencyName)
        }
    }

    fun getDriverData(): DriverDto? {
        return currentRide.driverData
    }

    fun getRideDistance(): Float? {
        return currentRide.routeDistance
    }

    fun getRideDuration(): Double? {
        return currentRide.routeDuration
    }

    // Marks the ride as not requested and sends CANCEL_RIDE.
    fun onRideCancelledSuccessfully() {
        val ride = currentRide.ride
        ride.driverStatus = RideDetails.DriverStatuses.notRequested
        currentRide.ride = ride
        rideRequestingPresenter.event(CANCEL_RIDE)
    }

    fun getDriverLocation() {
        // Uses the stored location, which getUpdatedDriverLocation keeps current. Nothing happens
        // when no location is stored.
        rideRequestingPresenter.onDriverLocation(currentRide.ride.driverLocation ?: return)
    }

    fun getUpdatedAddresses(): Pair<String, String> {
        // Reads from the persistent global state rather than currentRide, falling back to an empty
        // ride when none is stored.
        val ride: RideDetails = GlobalFactory.getPersistentGlobalState().currentRide ?: RideDetails()
        return Pair(ride.pickupPoint.pointAddress, ride.destinationPoint.pointAddress)
    }

    fun getRideBookingKey(): String {
        // Returns an empty string when no booking key is stored.
        return currentRide.ride.bookingKey ?: ""
    }

    // Polls the server for the ride's status, refreshes the local driver status and driver data,
    // then asks the presenter to update its UI state.
    fun checkRideStatus() {
        makeNetworkCall(call = {
            val requestId: Long = currentRide.ride.requestId
            if (requestId < 0) {
                // A negative id means the ride is not booked, so there is nothing to ask about.
                return@makeNetworkCall
            }
            val rideStatusResponse = serverCaller.checkRideStatus(requestId)

            var driverStatus: RideDetails.DriverStatuses? = null

            try {
                // Server status names must match the enum constants exactly. Cancelled and
                // timed-out both collapse to notRequested. An unknown name is logged, and the
                // whole update is skipped.
                driverStatus = RideDetails.DriverStatuses.valueOf(rideStatusResponse.rideStatus)
                if (listOf(RideDetails.DriverStatuses.cancelled, RideDetails.DriverStatuses.timedout).contains(driverStatus)) {
                    driverStatus = RideDetails.DriverStatuses.notRequested
                }

            } catch (e: IllegalArgumentException) {
                MyLog.e(TAG, e.message)
                return@makeNetworkCall
            }
            withContext(Dispatchers.Main) {
                val ride = currentRide.ride
                ride.driverStatus = driverStatus
                currentRide.ride = ride
                if (rideStatusResponse.driverDto != null) {
                    // Driver data is rebuilt with the request id attached. If the response carries
                    // none, the previously stored driver data stays.
                    currentRide.driverData = rideStatusResponse.driverDto!!.let { DriverDto(it.name, it.phone, it.vehicle, it.plate, requestId, it.image) }
                }
                rideRequestingPresenter.updateUIState()
            }
        })
    }

    // Uses the same status call, but only for the driver's position. When the response has driver
    // data, the stored location is replaced, and it becomes null if no latitude is given. The
    // presenter is notified only when a latitude is present.
    fun getUpdatedDriverLocation() {
        makeNetworkCall(call = {
            val requestId: Long = currentRide.ride.requestId
            if (requestId < 0) {
                return@makeNetworkCall
            }
            val rideStatusResponse = serverCaller.checkRideStatus(requestId)
            withContext(Dispatchers.Main) {
                rideStatusResponse.driverDto?.let { driverDto ->
                    // The ride is read as a copy, so it is written back with the new location.
                    currentRide.ride = currentRide.ride.also { it.driverLocation = driverDto.lat?.let { lat -> LatLng(lat, driverDto.lng!!) } }
                    driverDto.lat?.let { lat -> rideRequestingPresenter.onDriverLocation(LatLng(lat, driverDto.lng!!)) }
                }
            }
        })
    }
}
