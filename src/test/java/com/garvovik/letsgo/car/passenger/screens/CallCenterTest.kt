/*
 * Covers the ongoing-rides bubble on the map screen and the call-center agent's booking flow.
 * Tests sign in through AppHost, make rides with AppHost.requestRide and control commands, and
 * build activities straight from Robolectric. The agent tests sign in with CALL_CENTER_PHONE, pick
 * or register a passenger through the search dialog, book a ride to the university for that
 * passenger, then clear the temporary passenger and look for the ride's destination in a
 * call-center list.
 */
package com.garvovik.letsgo.car.passenger.screens

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvovik.letsgo.car.passenger.AppHost
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.previous_rides.PreviousRidesActivity
import com.garvovik.letsgo.car.passenger.riderequesting.MapScreen
import com.garvovik.letsgo.car.passenger.views.terminatedrides.CallCenterTerminatedRidesActivity
import com.garvovik.letsgo.car.passenger.views.timedoutrides.CallCenterTimedOutRidesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Call-center mode and the ongoing-rides bubble on the map screen. */
@RunWith(RobolectricTestRunner::class)
class CallCenterTest {
    /**
     * Counts the adapter's items, not child views, so rows not yet laid out still count.
     */
    private fun rows(list: PreviousRidesActivity) = list.findViewById<RecyclerView>(R.id.previous_requests_rec_view).adapter!!.itemCount

    @Test
    fun ongoingRidesShowTheirBubbleAndTheirList() {
        AppHost.signIn("Busy Passenger")
        val done = AppHost.requestRide()
        AppHost.control("accept?ride=$done")
        AppHost.control("status?ride=$done&status=completed")
        // One ride completed and one left open means one ride in progress, so the bubble text must
        // contain 1.
        val id = AppHost.requestRide()
        val screen = MapScreen(Robolectric.buildActivity(com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingActivity::class.java).setup().get())
        AppHost.waitFor { screen.shown(R.id.inMapOngoingRidesIndicatorLayout) }
        assertTrue(screen.text(R.id.inMapOngoingRidesText).contains("1"))
        screen.click(R.id.inMapOngoingRidesIndicatorLayout)
        // Built from the intent the bubble started, so the list gets whatever that intent carries;
        // it must then show two rows.
        val all = Robolectric.buildActivity(PreviousRidesActivity::class.java, shadowOf(screen.activity).nextStartedActivity).setup().get()
        AppHost.waitFor { rows(all) == 2 }
        // a push for a ride that is not the current one opens the list of ongoing rides
        AppHost.control("accept?ride=$id")
        screen.push(AppHost.control("status?ride=$id&status=driverCancelled"))
        val notification = AppHost.notifications().last()
        // The list is built from the intent saved in the last notification, which must then show
        // one row.
        val ongoing = Robolectric.buildActivity(PreviousRidesActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
        AppHost.waitFor { rows(ongoing) == 1 }
    }

    @Test
    fun agentFindsAPassengerBooksForThemAndSeesTheTimedOutRide() {
        // 10,000,000 plus a draw below 89,999,999 always gives eight digits, so each run gets a
        // fresh 12-digit number; signIn returns the number used.
        val passengerPhone = AppHost.signIn("Booked Passenger", "9198" + (10_000_000 + java.util.Random().nextInt(89_999_999)))
        // The passenger signs in first and the agent second, and the token is read after the
        // block, once the agent is signed in.
        val agentToken = GlobalFactory.getPersistentGlobalState().apply { AppHost.signIn("Agent", AppHost.CALL_CENTER_PHONE) }.accessToken
        val screen = MapScreen(Robolectric.buildActivity(com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingActivity::class.java).setup().get())
        AppHost.waitFor { screen.shown(R.id.callCenterPassengerSelectionView) }
        screen.click(R.id.callCenterSearchPassengerButton)
        val dialog = AppHost.dialogWith(R.id.callCenterPhoneNumberEditText)
        // The dialog takes the number without its leading 91.
        dialog.findViewById<EditText>(R.id.callCenterPhoneNumberEditText).setText(passengerPhone.removePrefix("91"))
        dialog.findViewById<View>(R.id.getRecipientInfoButton).performClick()
        AppHost.waitFor { dialog.findViewById<TextView>(R.id.callCenterPassengerNameTextView).let { it.isShown && it.text == "Booked Passenger" } }
        dialog.findViewById<View>(R.id.selectPassengerButton).performClick()
        AppHost.waitFor { GlobalFactory.getPersistentGlobalState().tempPassengerData?.name == "Booked Passenger" }
        // While a passenger is selected, the agent's own token is kept as originalAccessToken.
        assertEquals(agentToken, GlobalFactory.getPersistentGlobalState().originalAccessToken)

        screen.routeToUniversity()
        screen.requestRide()
        val timedOut = AppHost.control("status?ride=${screen.rideId}&status=timedout")
        screen.push(timedOut)
        // The pushed timeout must raise an alert that names the booked passenger.
        AppHost.alertWith("The passenger Booked Passenger ride has timed out")

        GlobalFactory.getPersistentGlobalState().clearTempPassenger()
        // Clearing the temporary passenger puts the agent's token back as the access token.
        assertEquals(agentToken, GlobalFactory.getPersistentGlobalState().accessToken)
        val list = Robolectric.buildActivity(CallCenterTimedOutRidesActivity::class.java).setup().get()
        AppHost.waitFor { AppHost.texts(list.window.decorView).contains("Route de Nouadhibou, Nouakchott") }
    }

    @Test
    fun agentRegistersANewPassengerAndSeesTheTerminatedRide() {
        AppHost.signIn("Agent", AppHost.CALL_CENTER_PHONE)
        val screen = MapScreen(Robolectric.buildActivity(com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingActivity::class.java).setup().get())
        AppHost.waitFor { screen.shown(R.id.callCenterPassengerSelectionView) }
        screen.click(R.id.callCenterSearchPassengerButton)
        val dialog = AppHost.dialogWith(R.id.callCenterPhoneNumberEditText)
        // A random number, so the lookup finds no one and the register layout is awaited.
        val newLocal = "96" + (10_000_000 + java.util.Random().nextInt(89_999_999))
        dialog.findViewById<EditText>(R.id.callCenterPhoneNumberEditText).setText(newLocal)
        dialog.findViewById<View>(R.id.getRecipientInfoButton).performClick()
        AppHost.waitFor { dialog.findViewById<View>(R.id.callCenterRegisterPassengerLayout).isShown }
        dialog.findViewById<EditText>(R.id.passengerNameEditText).setText("Walk-in Passenger")
        dialog.findViewById<View>(R.id.callCenterRegisterPassengerButton).performClick()
        AppHost.waitFor { GlobalFactory.getPersistentGlobalState().tempPassengerData?.name == "Walk-in Passenger" }

        screen.routeToUniversity()
        screen.requestRide()
        AppHost.control("accept?ride=${screen.rideId}")
        // The ride ends without any push; the terminated-rides list must still show its
        // destination address.
        AppHost.control("status?ride=${screen.rideId}&status=terminatedByDriver")
        GlobalFactory.getPersistentGlobalState().clearTempPassenger()
        val list = Robolectric.buildActivity(CallCenterTerminatedRidesActivity::class.java).setup().get()
        AppHost.waitFor { AppHost.texts(list.window.decorView).contains("Route de Nouadhibou, Nouakchott") }
    }
}
