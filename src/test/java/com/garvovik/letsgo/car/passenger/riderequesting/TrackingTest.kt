/*
 * Follows a requested ride through the driver's side of it: acceptance and the driver card, the
 * share and call intents, status changes, the driver's live position and ETA, completion with
 * rating and receipt, cancellation by driver and by admin, and restoring a stored ride in a new
 * activity. requested() opens the screen, routes to the university and requests, returning the
 * screen with its booking key. Events are made with AppHost.control; when its returned JSON is
 * passed to push it reaches the messaging service as a Firebase message would, and otherwise the
 * app must notice the change by itself.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.Intent
import android.graphics.Rect
import android.location.Location
import android.net.Uri
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.view.children
import com.garvovik.letsgo.car.passenger.AppHost
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** A ride in progress on the map screen, driven by the stand-in's driver side. */
@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    private fun requested(): Pair<MapScreen, String> {
        val screen = MapScreen.open()
        screen.routeToUniversity()
        return screen to screen.requestRide()
    }

    /**
     * Uses the rideId held in global state, so it always targets the ride the app currently
     * stores.
     */
    private fun MapScreen.status(status: String) = push(AppHost.control("status?ride=$rideId&status=$status"))

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun driverCardShareCallAndTheRideUpToTheReceipt() {
        val (screen, key) = requested()
        // The accept reply is pushed, which fills the driver card with name, car and phone.
        screen.push(AppHost.control("accept?ride=${screen.rideId}"))
        screen.waitText(R.id.driver_name) { it == "Ahmed Salem" }
        assertEquals("Toyota Corolla white", screen.text(R.id.driver_car))
        assertEquals("+22240000001", screen.text(R.id.driver_phone))

        screen.click(R.id.shareRideLayout)
        val chooser = shadowOf(screen.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared text must contain a tracking link that ends in the booking key.
        assertTrue((chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!).contains("http://rides.example/track/$key"))
        screen.click(R.id.callDriverLayout)
        assertEquals(Uri.parse("tel:+22240000001"), shadowOf(screen.activity).nextStartedActivity.data)

        screen.status("onTheWay")
        screen.waitText(R.id.ride_driver_status) { it == screen.activity.getString(R.string.on_the_way_state) }
        // Cancelling is still offered while the driver is on the way; once the passenger is on
        // board it is hidden.
        assertTrue(screen.shown(R.id.cancelRideTopButton))
        // This move is not pushed, so the marker must appear without a message; the wait is given
        // 15 seconds for it.
        AppHost.control("move?ride=${screen.rideId}&lat=18.0830&lng=-15.9600")
        AppHost.waitFor(15_000) { screen.map.markers.any { it.position == LatLng(18.0830, -15.9600) } }
        // the ETA after acceptance: 4 minutes a kilometre from the driver to the pickup, rounded
        val pickup = GlobalFactory.getPersistentGlobalState().currentRide.pickupPoint.pointLatLng!!
        // For a driver 2.4 km from the pickup: 2.4 * 4 = 9.6, which rounds to 10 minutes in the
        // expected text.
        val km = FloatArray(1).also { Location.distanceBetween(pickup.latitude, pickup.longitude, 18.0830, -15.9600, it) }[0] / 1000
        screen.waitText(R.id.postEtaText) { it == screen.activity.getString(R.string.driver_will_arrive_in_minutes, Math.round(km * 4)) }
        // the status and ETA lines are drawn whole
        assertTrue(listOf(R.id.ride_driver_status, R.id.postEtaText).all { screen.rect(it).height() == screen.view(it).height && screen.view(it).height > 0 })

        screen.status("passengerOnBoard")
        screen.waitText(R.id.ride_driver_status) { it == screen.activity.getString(R.string.passenger_on_board) }
        assertFalse(screen.shown(R.id.cancelRideTopButton))

        screen.status("completed")
        AppHost.waitFor { screen.shown(R.id.ride_completed) }
        // On the completed card the driver's photo must not overlap the nav icon.
        assertFalse(Rect.intersects(screen.rect(R.id.driver_image), screen.rect(R.id.nav_icon)))
        val id = screen.rideId
        screen.click(R.id.angry)
        screen.click(R.id.arrived_safely)
        // An angry rating needs an issue first: submitting without one raises the select_issue
        // toast and brings up the issue choices.
        assertEquals(screen.activity.getString(R.string.select_issue), ShadowToast.getTextOfLatestToast())
        assertTrue(screen.shown(R.id.otherRadioButton))
        screen.click(R.id.otherRadioButton)
        assertTrue(screen.shown(R.id.review))
        screen.click(R.id.sad)
        // Choosing Other shows the review box; switching the rating to sad hides it again.
        assertFalse(screen.shown(R.id.review))
        // The late issue is found among the shown radio buttons by its label.
        val late = screen.activity.findViewById<RadioGroup>(R.id.firstRadioGroup).children.first { it.isShown && (it as RadioButton).text == screen.activity.getString(R.string.driver_was_late) }
        late.performClick()
        // Other with a typed review sends the review
        screen.click(R.id.otherRadioButton)
        (screen.view(R.id.review) as EditText).setText("Il fumait pendant tout le trajet")
        // With Other chosen and a review typed, submitting sends the rating and opens the receipt
        // with the booking key.
        screen.click(R.id.arrived_safely)
        screen.waitText(R.id.receipt_bookingKey) { it.contains(key) }
        val rating = AppHost.control("ride?ride=$id")
        // A sad rating arrives as 2.0, and the reason holds the typed review text.
        assertEquals(2.0, rating.get("rating").asDouble, 0.0)
        assertEquals("Il fumait pendant tout le trajet", rating.get("reason").asString)
        assertTrue(screen.text(R.id.receipt_actual_fare).endsWith("MRU"))
        screen.click(R.id.receipt_doneButton)
        // Done clears the ride: the main button reads set_pickup again.
        screen.waitText(R.id.add_point) { it == screen.activity.getString(R.string.set_pickup) }
    }

    @Test
    fun driverCancellingReturnsToWaitingAndAdminCancellingToTheDetails() {
        val (screen, _) = requested()
        screen.push(AppHost.control("accept?ride=${screen.rideId}"))
        screen.waitText(R.id.driver_name) { it == "Ahmed Salem" }
        screen.status("driverCancelled")
        // A driver cancellation returns the ride to waiting for a driver and drops the driver
        // details.
        AppHost.waitFor { screen.shown(R.id.waitingForDriverInclude) && !screen.shown(R.id.driverDetailsLayout) }
        screen.status("adminCancelled")
        // An admin cancellation ends the ride with a toast and returns to the details card with
        // request_ride.
        AppHost.waitFor { ShadowToast.getTextOfLatestToast() != null && screen.shown(R.id.request_ride) }
        assertFalse(screen.shown(R.id.shareRideLayout))
    }

    @Test
    fun aStoredRideIsRestoredOnTheNextStart() {
        val (screen, _) = requested()
        val id = screen.rideId
        screen.activity.finish()
        AppHost.control("accept?ride=$id")
        // Both changes happen after finish and without a push, so the next activity has to load
        // them itself.
        AppHost.control("status?ride=$id&status=arrivedAtPickup")
        val next = MapScreen(Robolectric.buildActivity(RideRequestingActivity::class.java).setup().get())
        next.waitText(R.id.ride_driver_status) { it == next.activity.getString(R.string.arraive_at_pickup) }
        // The restored status is written to the persistent current ride as well.
        assertEquals(RideDetails.DriverStatuses.arrivedAtPickup, GlobalFactory.getPersistentGlobalState().currentRide.driverStatus)
        next.activity.finish()
        AppHost.control("status?ride=$id&status=adminCancelled")
        val third = MapScreen(Robolectric.buildActivity(RideRequestingActivity::class.java).setup().get())
        // After an admin cancellation made while the screen was closed, the third start shows
        // request_ride instead of the ride.
        AppHost.waitFor { third.shown(R.id.request_ride) }
    }
}
