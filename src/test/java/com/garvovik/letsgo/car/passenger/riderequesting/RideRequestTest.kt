package com.garvovik.letsgo.car.passenger.riderequesting

import android.Manifest
import android.content.DialogInterface
import android.widget.EditText
import android.widget.FrameLayout
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.widget.Button
import android.widget.RadioButton
import com.garvovik.letsgo.car.passenger.AppHost
import com.garvovik.letsgo.car.passenger.R
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Choosing and requesting a ride on the map screen. */
@RunWith(RobolectricTestRunner::class)
class RideRequestTest {
    @Test
    fun pickupFollowsTheDeviceLocationWithDriversAndCarTypes() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val screen = MapScreen.open()
        val device = Location(LocationManager.GPS_PROVIDER).apply { latitude = 18.0869; longitude = -15.9745; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(device)
        screen.waitText(R.id.pickupPlaceAutoComplete) { it == "Rue de la Mosquée, Tevragh Zeina" }
        AppHost.waitFor { screen.map.markers.isNotEmpty() }
        AppHost.waitFor { (screen.view(R.id.carTypeTab) as TabLayout).tabCount == 3 }
        // the ETA before a ride: 5 minutes a kilometre to the nearest driver, rounded
        val nearest = screen.fragment.mapManager.previousDriversLocations.minOf { FloatArray(1).also { d -> Location.distanceBetween(device.latitude, device.longitude, it.position.latitude, it.position.longitude, d) }[0] }
        AppHost.waitFor { screen.text(R.id.preEtaText) == app.getString(R.string.set_pickup_text_price, Math.round(nearest / 1000 * 5)) }
        screen.click(R.id.add_point)
        assertEquals(app.getString(R.string.set_destination), (screen.view(R.id.add_point) as Button).text)
    }

    @Test
    fun destinationRoutesPricesRequestsAndCancels() {
        val screen = MapScreen.open()
        screen.routeToUniversity()
        assertEquals(1, screen.map.polylines.size)
        val key = screen.requestRide()
        assertTrue(screen.shown(R.id.waitingForDriverInclude))
        screen.click(R.id.cancelRideTopButton)
        val reasons = AppHost.dialogWith(R.id.cancellationReason1)
        reasons.findViewById<RadioButton>(R.id.cancellationReason1).performClick()
        reasons.findViewById<Button>(R.id.cancelRideButton).performClick()
        AppHost.waitFor { screen.shown(R.id.request_ride) }
        assertTrue(key.startsWith("LG"))
    }

    @Test
    fun rideTimeMustBeFromNowToThreeDaysAhead() {
        val screen = MapScreen.open()
        screen.routeToUniversity()
        val hour = 3_600_000L
        screen.fragment.rideRequestingPresenter.setRideTime((System.currentTimeMillis() + 4 * 24 * hour).toString())
        screen.click(R.id.request_ride)
        AppHost.waitFor { ShadowToast.getTextOfLatestToast() == screen.activity.getString(R.string.invalid_ride_time) }
        assertTrue(screen.shown(R.id.request_ride))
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
        assertEquals("Blue gate, second floor", screen.fragment.rideRequestingPresenter.getRideNotes())
    }
}
