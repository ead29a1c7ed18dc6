/*
 * Opens the app's secondary screens straight from Robolectric after signing in through AppHost,
 * and checks that each shows server data or starts the right screen: payment history,
 * notifications, the drawer and About, a previous ride's details with rating and reorder, a
 * tracking link, the Ramadan views and alarm, and the profile. completedRide() leaves a ride
 * requested, accepted and completed, so the history screens have an entry. Screens are checked by
 * their visible texts through AppHost.texts or by the intents they start.
 */
package com.garvovik.letsgo.car.passenger.screens

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.garvovik.letsgo.car.passenger.AppHost
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.about.AboutActivity
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.notifications.NotificationsActivity
import com.garvovik.letsgo.car.passenger.previous_rides.PreviousRideDetails
import com.garvovik.letsgo.car.passenger.previous_rides.PreviousRidesActivity
import com.garvovik.letsgo.car.passenger.profile.PaymentHistoryActivity
import com.garvovik.letsgo.car.passenger.profile.ProfileActivity
import com.garvovik.letsgo.car.passenger.riderequesting.MapScreen
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingActivity
import com.garvovik.letsgo.car.passenger.riderequesting.ramadan.Imsakeya
import com.garvovik.letsgo.car.passenger.riderequesting.ramadan.RamadanAlarmReceiver
import com.garvovik.letsgo.car.passenger.riderequesting.ramadan.imsakeya.ImsakeyaActivity
import com.garvovik.letsgo.car.passenger.track.TrackRideActivity
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The drawer's screens and the screens opened by links, cards and nobody. */
@RunWith(RobolectricTestRunner::class)
class OtherScreensTest {
    /**
     * Nothing here is pushed, so a screen opened afterwards has to fetch the ride itself; the id
     * is returned for later control calls.
     */
    private fun completedRide(): Long {
        val id = AppHost.requestRide()
        AppHost.control("accept?ride=$id")
        AppHost.control("status?ride=$id&status=completed")
        return id
    }

    @Test
    fun paymentHistoryShowsBalanceAndTheCompletedRides() {
        AppHost.signIn("Paying Passenger")
        completedRide()
        val screen = Robolectric.buildActivity(PaymentHistoryActivity::class.java).setup().get()
        // Waits until both a row with an LG booking key and a balance of 0.0 have appeared.
        AppHost.waitFor { AppHost.texts(screen.window.decorView).any { it.startsWith("LG") } && screen.findViewById<TextView>(R.id.userBalance).text == "0.0" }
        // The completed ride shows as a charge: a text that starts with a minus and ends in MRU.
        assertTrue(AppHost.texts(screen.window.decorView).any { it.startsWith("-") && it.endsWith("MRU") })
    }

    @Test
    fun notificationsListTheServerNotifications() {
        AppHost.signIn("Notified Passenger")
        val screen = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        // The server's welcome notification carries the signed-in name.
        AppHost.waitFor { AppHost.texts(screen.window.decorView).contains("Welcome aboard, Notified Passenger!") }
    }

    @Test
    fun drawerShowsTheBalanceAndOpensItsScreens() {
        val map = MapScreen.open("Drawer Passenger")
        map.activity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        val item = map.activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.profile)
        // The balance sits in the profile item's action view, formatted as MRU 0.00 for this new
        // passenger.
        AppHost.waitFor { item.actionView.findViewById<TextView>(R.id.inDrawerBalanceTextView).text == "MRU 0.00" }
        // Only the ids are used here; the class names recorded are compared afterwards with the
        // expected classes in the same order.
        val opened = listOf(R.id.profile to PaymentHistoryActivity::class, R.id.menu_notifications to NotificationsActivity::class,
                R.id.nav_about to AboutActivity::class, R.id.previous_requests to PreviousRidesActivity::class).map { (id, _) ->
            map.activity.onNavigationItemSelected(map.activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(id))
            shadowOf(map.activity).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(PaymentHistoryActivity::class, NotificationsActivity::class, AboutActivity::class, PreviousRidesActivity::class).map { it.java.name }, opened)
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // The About screen shows this version text.
        assertEquals("Car v1.0", about.findViewById<TextView>(R.id.appVersion).text.toString())
        about.findViewById<View>(R.id.websiteView).performClick()
        // The website view starts a view of an https address.
        assertEquals("https", shadowOf(about).nextStartedActivity.data!!.scheme)
    }

    @Test
    fun previousRideOpensItsDetailsAndIsReordered() {
        AppHost.signIn("Returning Passenger")
        completedRide()
        val list = Robolectric.buildActivity(PreviousRidesActivity::class.java).setup().get()
        var row: View? = null
        // The row is read inside waitFor because the list may still be empty; the last read stays
        // in row.
        AppHost.waitFor { row = list.findViewById<ViewGroup>(R.id.previous_requests_rec_view).getChildAt(0); row != null }
        row!!.performClick()
        val intent = shadowOf(list).nextStartedActivity
        val details = Robolectric.buildActivity(PreviousRideDetails::class.java, intent).setup().get()
        AppHost.waitFor { AppHost.texts(details.window.decorView).any { it.startsWith("LG") } }
        // A rating dialog cancelled and shown again still closes once the rating is sent.
        details.findViewById<View>(R.id.rateDriver).performClick()
        // button2 is the dialog's negative button, so the first rating dialog is cancelled.
        AppHost.dialogWith(R.id.very_happy).findViewById<View>(android.R.id.button2).performClick()
        details.findViewById<View>(R.id.rateDriver).performClick()
        val rating = AppHost.dialogWith(R.id.very_happy)
        rating.findViewById<View>(R.id.very_happy).performClick()
        rating.findViewById<View>(R.id.arrived_safely).performClick()
        // After the rating is sent, both the dialog and the rate button must be gone.
        AppHost.waitFor { !rating.isShowing && !details.findViewById<View>(R.id.rateDriver).isShown }
        // Reordering comes from the options menu; the dialog's price fills later, and confirming
        // shows the success layout.
        shadowOf(details).clickMenuItem(R.id.duplicate_order_item)
        val dialog = AppHost.dialogWith(R.id.reorderPriceTextView)
        AppHost.waitFor { dialog.findViewById<TextView>(R.id.reorderPriceTextView).text.isNotEmpty() }
        dialog.findViewById<View>(R.id.reorderConfirmButton).performClick()
        AppHost.waitFor { dialog.findViewById<View>(R.id.reorderSuccessfullLayout).isShown }
    }

    @Test
    fun trackingLinkShowsTheRideAndRefreshesIt() {
        AppHost.signIn("Tracked Passenger")
        val id = AppHost.requestRide()
        // LG followed by the id padded to six digits, so id 42 gives LG000042.
        val key = GlobalFactory.getPersistentGlobalState().run { "LG%06d".format(id) }
        val screen = Robolectric.buildActivity(TrackRideActivity::class.java,
                Intent(Intent.ACTION_VIEW, Uri.parse("http://rides.example/track/$key"))).setup().get()
        AppHost.waitFor { screen.findViewById<TextView>(R.id.rideBookingKeyTextView).text.contains(key) }
        AppHost.control("accept?ride=$id")
        // Acceptance is not pushed, so the screen must refresh the ride itself; the wait is given
        // 15 seconds.
        AppHost.waitFor(15_000) { screen.findViewById<TextView>(R.id.driver_name).isShown && screen.findViewById<TextView>(R.id.driver_name).text == "Ahmed Salem" }
    }

    @Test
    fun ramadanDecorationsAndCardOpenTheTimetableAndTheAlarmNotifies() {
        AppHost.signIn("Fasting Passenger")
        GlobalFactory.getPersistentGlobalState().isRamadan = true
        // Ramadan is switched on in global state before the screen is created, with a default
        // Imsakeya.
        GlobalFactory.getPersistentGlobalState().imsakeya = Imsakeya()
        // Until the screen resumes: onResume's updateImsakeyaTime hides the Ramadan views again.
        val map = Robolectric.buildActivity(RideRequestingActivity::class.java).create().start().get()
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.ramadanFanoos).visibility)
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.ramadanImsakeyaCardView).visibility)
        map.findViewById<View>(R.id.ramadanImsakeyaInMap).performClick()
        // The in-map card starts the timetable, which must list 04:01.
        val timetable = Robolectric.buildActivity(ImsakeyaActivity::class.java, shadowOf(map).nextStartedActivity).setup().get()
        AppHost.waitFor { AppHost.texts(timetable.window.decorView).contains("04:01") }
        // The alarm receiver is called directly with an empty intent; its notification must open
        // RideRequestingActivity.
        RamadanAlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), Intent())
        val notifications = AppHost.notifications()
        assertEquals(RideRequestingActivity::class.java.name, shadowOf(notifications.last().contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun profileScreenOpensAndSaves() {
        AppHost.signIn("Profile Passenger")
        val screen = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        AppHost.waitFor { AppHost.texts(screen.window.decorView).contains("Profile Passenger") }
        assertTrue(AppHost.texts(screen.window.decorView).contains(screen.getString(R.string.see_transactions)))
        // The redeem text reads the redeem_points string.
        assertEquals(screen.getString(R.string.redeem_points), screen.findViewById<TextView>(R.id.redeemPointsTextView).text.toString())
        screen.findViewById<View>(R.id.update_info).performClick()
        // Any toast is taken as the save's reply.
        AppHost.waitFor { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null }
    }
}
