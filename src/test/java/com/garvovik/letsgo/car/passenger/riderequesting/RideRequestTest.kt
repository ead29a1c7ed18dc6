/*
 * Drives the ride-requesting map screen through MapScreen and checks the passenger's way through
 * it: the pickup taken from a simulated device fix, nearby drivers and car types, a denied
 * location permission, routing with a price, requesting and cancelling with a reason, the allowed
 * ride-time window, and ride notes. Each test opens its own screen with MapScreen.open. Several
 * then call routeToUniversity, which leaves the details card with a price in MRU, so request_ride
 * is ready to press.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.Manifest
import android.app.ProgressDialog
import android.content.DialogInterface
import android.widget.EditText
import android.widget.FrameLayout
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.widget.Button
import android.widget.RadioButton
import com.garvovik.letsgo.car.passenger.AppHost
import com.garvovik.letsgo.car.passenger.R
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Choosing and requesting a ride on the map screen. */
@RunWith(RobolectricTestRunner::class)
class RideRequestTest {
    /**
     * A getter rather than a stored value, so each use returns the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The message of the progress dialog that shows, if one does. */
    private fun progress() = ShadowDialog.getShownDialogs().lastOrNull { it is ProgressDialog && it.isShowing }?.let { shadowOf(it as ProgressDialog).message.toString() }

    @Test
    fun pickupFollowsTheDeviceLocationWithDriversAndCarTypes() {
        // Granted before the screen opens so the activity starts with location access; the
        // permission test opens without it and so sees a request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val screen = MapScreen.open()
        val device = Location(LocationManager.GPS_PROVIDER).apply { latitude = 18.0869; longitude = -15.9745; time = System.currentTimeMillis() }
        // The GPS fix goes in through the shadow location manager, and the pickup address is then
        // awaited, because it is not filled at once.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(device)
        screen.waitText(R.id.pickupPlaceAutoComplete) { it == "Rue de la Mosquée, Tevragh Zeina" }
        AppHost.waitFor { screen.map.markers.isNotEmpty() }
        AppHost.waitFor { (screen.view(R.id.carTypeTab) as TabLayout).tabCount == 3 }
        // the ETA before a ride: 5 minutes a kilometre to the nearest driver, rounded
        val nearest = screen.fragment.mapManager.previousDriversLocations.minOf { FloatArray(1).also { d -> Location.distanceBetween(device.latitude, device.longitude, it.position.latitude, it.position.longitude, d) }[0] }
        // For a nearest driver 1,300 m away: 1300 / 1000 * 5 = 6.5, which Math.round makes 7
        // minutes in the expected text.
        screen.waitText(R.id.preEtaText) { it == app.getString(R.string.set_pickup_text_price, Math.round(nearest / 1000 * 5)) }
        screen.click(R.id.add_point)
        // Once the pickup is confirmed, the same add_point button switches to setting the
        // destination.
        assertEquals(app.getString(R.string.set_destination), (screen.view(R.id.add_point) as Button).text)
    }

    @Test
    fun aDeniedLocationPermissionIsNotAskedForAgainAtOnce() {
        val screen = MapScreen.open()
        val asked = shadowOf(screen.activity).lastRequestedPermission
        screen.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        AppHost.settle(200)
        // The very same request object after the denial means that the screen made no new
        // permission request during the settle.
        assertSame(asked, shadowOf(screen.activity).lastRequestedPermission)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun destinationRoutesPricesRequestsAndCancels() {
        val screen = MapScreen.open()
        screen.routeToUniversity()
        // the car type shows above the details card, clear of its texts
        val carType = screen.rect(R.id.selectedCarTypeView)
        // Native graphics mode gives the views real bounds; the car type must have a height and
        // end no lower than the card's top edge.
        assertTrue(carType.height() > 0 && carType.bottom <= screen.rect(R.id.finalizing_details_card).top)
        // Exactly one polyline, the drawn route from the pickup to the university.
        assertEquals(1, screen.map.polylines.size)
        val key = screen.requestRide()
        assertTrue(screen.shown(R.id.waitingForDriverInclude))
        val id = screen.rideId
        screen.click(R.id.cancelRideTopButton)
        val reasons = AppHost.dialogWith(R.id.cancellationReason1)
        // While the ride waits for a driver, only reasons 1, 2 and 6 are offered.
        assertEquals(listOf(1, 2, 6), screen.shownReasons(reasons))
        reasons.findViewById<RadioButton>(R.id.cancellationReason2).performClick()
        // Slows the price reply; it is reset in finally so a failing assertion does not leave
        // later tests with delayed prices.
        AppHost.control("delay?price=2000")
        try {
            reasons.findViewById<Button>(R.id.cancelRideButton).performClick()
            AppHost.waitFor { screen.shown(R.id.request_ride) }
            // Reason 2 is sent as WaitedTooLong, read back from the ride record that control
            // returns.
            assertEquals("WaitedTooLong", AppHost.control("ride?ride=$id").get("reason").asString)
            // Confirm while the new price is on its way: the wait dialog goes when the price comes.
            screen.view(R.id.request_ride).performClick()
            AppHost.waitFor { progress() == app.getString(R.string.wait_for_price) }
            // The progress dialog must close on its own once the delayed price has arrived.
            AppHost.waitFor { progress() == null && screen.text(R.id.rideDetailsPrice).endsWith("MRU") }
        } finally {
            AppHost.control("delay?price=0")
        }
        screen.requestRide()
        assertTrue(key.startsWith("LG"))
    }

    @Test
    fun rideTimeMustBeFromNowToThreeDaysAhead() {
        val screen = MapScreen.open()
        screen.routeToUniversity()
        val hour = 3_600_000L
        // Four days ahead is past the three-day limit, so the request is refused with a toast and
        // request_ride stays on screen.
        screen.fragment.rideRequestingPresenter.setRideTime((System.currentTimeMillis() + 4 * 24 * hour).toString())
        screen.click(R.id.request_ride)
        AppHost.waitFor { ShadowToast.getTextOfLatestToast() == screen.activity.getString(R.string.invalid_ride_time) }
        assertTrue(screen.shown(R.id.request_ride))
        // One hour ahead lies inside the window, so the same route can now be requested.
        screen.fragment.rideRequestingPresenter.setRideTime((System.currentTimeMillis() + hour).toString())
        screen.requestRide()
    }

    @Test
    fun aNoteWrittenInTheDetailsIsShownAndKept() {
        val screen = MapScreen.open()
        screen.routeToUniversity()
        screen.click(R.id.notes)
        val dialog = AppHost.alertWith(screen.activity.getString(R.string.note_placeholder))
        ((shadowOf(dialog).view as FrameLayout).getChildAt(0) as EditText).setText("Blue gate, second floor")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.waitFor { screen.text(R.id.notesTextView) == "Blue gate, second floor" }
        // The presenter keeps the note as well, not only the text view.
        assertEquals("Blue gate, second floor", screen.fragment.rideRequestingPresenter.getRideNotes())
    }
}
