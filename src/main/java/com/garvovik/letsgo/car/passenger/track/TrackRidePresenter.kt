/*
 * Drives a ride-tracking screen. onViewReady stores the booking key and loads the ride once behind
 * a loading dialog, and a timer then repeats silent refreshes. Every request goes through network,
 * which runs the work on the IO dispatcher and routes failures by exception type to handlers that
 * stop the timer and show an error dialog. loadRide maps the returned ride status onto one view
 * method, and view calls inside coroutines go through ref.
 */
package com.garvovik.letsgo.car.passenger.track

import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails.DriverStatuses
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.coroutines.experimental.asReference
import java.io.IOException

class TrackRidePresenter(val view: TrackRideActivity, val interactor: TrackRideInteractor) {

    private val ref = view.asReference()
    /**
     * Each tick runs updateRidePeriodically; it starts only through startCheckingRideStatus and
     * stops on any request error.
     */
    internal val timer = PeriodicalTimer(5000, { updateRidePeriodically() })
    /**
     * Null until onViewReady; updateRideWithDialog does nothing while it is null or empty.
     */
    internal var bookingKey: String? = null

    fun onViewReady(bookingKey: String) {
        this.bookingKey = bookingKey
        view.showBookingKeyOnly(bookingKey)
        updateRideWithDialog()
    }

    fun updateRideWithDialog() {
        if (bookingKey.isNullOrEmpty()) {
            return
        }

        // Polling starts only after the first load succeeds. If the request or loadRide throws, the
        // timer is never started.
        network(call = { refreshRideForDialog() })
    }

    internal fun updateRidePeriodically() {
        // Periodic refreshes run silently, without the loading dialog
        network(after = {},
                before = {},
                call = { refreshRidePeriodically() })
    }

    /**
     * The map is redrawn for every status before the status-specific call, so a status matching no
     * branch only updates the map. Four terminal statuses share showRideFinished, which receives
     * the status to tell them apart.
     */
    internal suspend fun loadRide(response: TrackRideResponse) {
        ref().showRideOnMap(response.ride)
        when (response.ride.status) {
            DriverStatuses.notRequested -> ref().showRideFinished(response.ride.status)
            DriverStatuses.pending -> ref().showPendingRide(response.ride.price, response.ride.discount.toInt())
            DriverStatuses.accepted -> ref().showAcceptedRide(response)
            DriverStatuses.onTheWay -> ref().showOnTheWayRide(response)
            DriverStatuses.arrivedAtPickup -> ref().showArrivedAtPickupRide(response)
            DriverStatuses.passengerOnBoard -> ref().showPassengerOnBoardRide(response)
            DriverStatuses.arrivedAtDestination -> ref().showArrivedAtDestinationRide(response)
            DriverStatuses.completed -> ref().showRideFinished(response.ride.status)
            DriverStatuses.cancelled -> ref().showRideFinished(response.ride.status)
            DriverStatuses.timedout -> ref().showRideFinished(response.ride.status)
            else -> {}
        }
    }


    /**
     * The before hook runs synchronously on the caller's thread before the coroutine starts. The
     * call runs off the main thread; the error and after hooks run on it, after in finally, so it
     * runs on both success and failure.
     */
    private fun network(before: () -> Unit = { showLoadingDialog() },
                        after: suspend () -> Unit = { dismissLoadingDialog() },
                        connectionError: suspend () -> Unit = { onConnectionError() },
                        unknownError: suspend () -> Unit = { onUnknownError() },
                        unauthorized: suspend () -> Unit = { onUnauthorized() },
                        invalidRequest: suspend () -> Unit = { onInvalidRequest() },
                        call: suspend CoroutineScope.() -> Unit) {
        before()
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // The specific exception types are caught before Exception, whose clause would
                // otherwise take them all; an IOException thrown by call therefore shows the
                // connection dialog, not the wrong-ride-id one.
                withContext(Dispatchers.IO) { call() }
            } catch (e: IOException) {
                connectionError()
            } catch (e: SecurityException) {
                unauthorized()
            } catch (e: IllegalArgumentException) {
                invalidRequest()
            } catch (e: Exception) {
                unknownError()
            } finally {
                // Runs after any error hook, so on failure the timer is already cancelled when the
                // dialog is dismissed.
                after()
            }
        }
    }

    internal suspend fun onConnectionError() {
        stopCheckingRideStatus()
        ref().showConnectionErrorDialog()
    }

    /**
     * Unknown, unauthorized and invalid-request failures end the same way, with polling stopped
     * and the wrong-ride-id dialog shown; only connection failures get their own dialog.
     */
    internal suspend fun onUnknownError() {
        stopCheckingRideStatus()
        ref().showWrongRideIdDialog()

    }

    internal suspend fun onUnauthorized() {
        stopCheckingRideStatus()
        ref().showWrongRideIdDialog()

    }

    internal suspend fun onInvalidRequest() {
        stopCheckingRideStatus()
        ref().showWrongRideIdDialog()
    }

    internal suspend fun dismissLoadingDialog() {
        ref().dismissProgressDialog()
    }

    /**
     * Not suspend and uses view directly, because network calls it synchronously as the before
     * hook, before the coroutine is launched.
     */
    internal fun showLoadingDialog() {
        view.showProgressDialog(R.string.loading, R.string.loading)
    }

    fun stopCheckingRideStatus() {
        timer.cancel()
    }

    internal fun startCheckingRideStatus() {
        timer.startPeriodically()
    }
}
