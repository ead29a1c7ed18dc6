/*
 * Runs the map screen's side features end to end through MapScreen and AppHost. It covers place
 * search and favourites via SearchPlaceActivity, open rides whose destination is sent after the
 * request, promo redemption and its layout, the cancel fee and payment history, the terms dialog
 * and the version gate. Sub-screens are built by hand from the intent the map started, and their
 * results are handed back with receiveResult. Backend answers are shaped with AppHost.control, and
 * most steps poll with waitFor because the screen updates later. The version test resets its
 * setting in finally.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.garvovik.letsgo.car.passenger.AppHost
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.profile.PaymentHistoryActivity
import com.garvovik.letsgo.car.passenger.searchplace.SearchPlaceActivity
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Search, favourites, open rides, promo codes, terms and the version check on the map screen. */
@RunWith(RobolectricTestRunner::class)
class MapExtrasTest {
    /**
     * Depth-first search for the first TextView whose whole text equals text. It returns that
     * TextView, so callers climb to parents to reach the clickable row.
     */
    private fun find(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun nameInDialog(name: String) {
        val dialog = AppHost.alertWith(RuntimeEnvironment.getApplication().getString(R.string.enter_name))
        // The dialog's view is a FrameLayout wrapping a LinearLayout whose first child is the name
        // field.
        val form = (shadowOf(dialog).view as FrameLayout).getChildAt(0) as LinearLayout
        (form.getChildAt(0) as EditText).setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun searchedPlaceBecomesThePickup() {
        val screen = MapScreen.open()
        AppHost.waitFor { screen.text(R.id.pickupPlaceAutoComplete).isNotEmpty() }
        screen.click(R.id.pickupPlaceAutoComplete)
        val request = shadowOf(screen.activity).nextStartedActivityForResult
        // The pickup field is expected to open search with request code 3.
        assertEquals(3, request.requestCode)
        val search = Robolectric.buildActivity(SearchPlaceActivity::class.java, request.intent).setup().get()
        search.findViewById<SearchView>(R.id.placeSearchView).setQuery("university", false)
        var row: View? = null
        // The result row appears only after the query is answered, so it is polled by its exact
        // title.
        AppHost.waitFor { row = find(search.window.decorView, "University of Nouakchott"); row != null }
        (row!!.parent.parent as View).performClick()
        assertTrue(search.isFinishing)
        // Hands the search screen's result code and intent back to the map, which then moves the
        // camera and fills pickup with the address.
        shadowOf(screen.activity).receiveResult(request.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        AppHost.waitFor { screen.map.cameraPosition.target == MapScreen.UNIVERSITY }
        screen.waitText(R.id.pickupPlaceAutoComplete) { it == "Route de Nouadhibou, Nouakchott" }
    }

    @Test
    fun favouritePickupIsSavedListedInSearchAndRemoved() {
        val screen = MapScreen.open()
        AppHost.waitFor { screen.text(R.id.pickupPlaceAutoComplete).isNotEmpty() }
        screen.click(R.id.addPickupToFavoriteFromGeocode)
        nameInDialog("Home")
        screen.waitText(R.id.pickupPlaceAutoComplete) { it == "Home" }
        // single also fails if the favourite was stored twice.
        assertEquals("Home", GlobalFactory.getPersistentGlobalState().favorites.single().displayName)
        // the next start keeps the passenger's favourites and still sends the FCM token
        AppHost.issueFcmToken("favourites-start")
        Robolectric.buildActivity(RideRequestingActivity::class.java).setup()
        AppHost.waitFor { AppHost.fcmOf(GlobalFactory.getPersistentGlobalState().passengerData.phone) == "favourites-start" }
        assertEquals("Home", GlobalFactory.getPersistentGlobalState().favorites.single().displayName)
        screen.click(R.id.pickupPlaceAutoComplete)
        val search = Robolectric.buildActivity(SearchPlaceActivity::class.java, shadowOf(screen.activity).nextStartedActivityForResult.intent).setup().get()
        // Search must list the favourite under a Favorites header.
        AppHost.waitFor { find(search.window.decorView, "Home") != null && find(search.window.decorView, "Favorites") != null }
        // The same button removes the favourite once the pickup is saved.
        screen.click(R.id.addPickupToFavoriteFromGeocode)
        AppHost.waitFor { GlobalFactory.getPersistentGlobalState().favorites.isEmpty() }
    }

    @Test
    fun aHistoryPlaceMadeFavouriteInSearchLeavesTheHistory() {
        val screen = MapScreen.open()
        AppHost.waitFor { screen.text(R.id.pickupPlaceAutoComplete).isNotEmpty() }
        // Seeds one history point directly in state before search opens, so the History section
        // has an entry.
        GlobalFactory.getPersistentGlobalState().previousPoints = arrayListOf(RideDetails.SelectedPoint(LatLng(18.0866, -15.9785), "Market", "Market"))
        screen.click(R.id.pickupPlaceAutoComplete)
        val search = Robolectric.buildActivity(SearchPlaceActivity::class.java, shadowOf(screen.activity).nextStartedActivityForResult.intent).setup().get()
        AppHost.waitFor { find(search.window.decorView, "History") != null }
        var row = find(search.window.decorView, "Market")!!
        // Climbs from the title text to the first ancestor that holds the favourite icon.
        while (row.findViewById<View>(R.id.favouriteIconImage) == null) row = row.parent as View
        row.findViewById<View>(R.id.favouriteIconImage).performClick()
        nameInDialog("Market")
        // Making the only history place a favourite must empty History, so its header disappears
        // while Favorites appears.
        AppHost.waitFor { find(search.window.decorView, "Favorites") != null && find(search.window.decorView, "History") == null }
    }

    @Test
    fun skipMakesAnOpenRideWhoseDestinationIsSentLater() {
        val screen = MapScreen.open()
        // add_point must be visible before the open-ride option can be reached.
        AppHost.waitFor { screen.text(R.id.pickupPlaceAutoComplete).isNotEmpty() && screen.shown(R.id.add_point) }
        screen.click(R.id.add_point)
        screen.click(R.id.open_ride)
        // An open ride shows the metered text instead of a fixed price.
        screen.waitText(R.id.rideDetailsPrice) { it == screen.activity.getString(R.string.metered_ride) }
        screen.requestRide()
        assertEquals(RideDetails.RideType.openRide, GlobalFactory.getPersistentGlobalState().currentRide.rideType)
        screen.click(R.id.open_ride)
        // After the request, the destination is chosen by clicking open_ride, dragging the map to
        // the point and clicking again; the stored destination address is then polled.
        screen.dragTo(MapScreen.UNIVERSITY.latitude, MapScreen.UNIVERSITY.longitude)
        screen.click(R.id.open_ride)
        AppHost.waitFor { GlobalFactory.getPersistentGlobalState().currentRide.destinationPoint.pointAddress == "Route de Nouadhibou, Nouakchott" }
        // The status push for this ride must carry its id as request_id, as a string.
        val tracked = AppHost.control("status?ride=${screen.rideId}&status=accepted").getAsJsonObject("data")
        assertEquals(screen.rideId.toString(), tracked.get("request_id").asString)
    }

    /**
     * Native graphics at xxhdpi give real layout sizes, which the row and card geometry checks
     * below rely on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "xxhdpi")
    fun promoCodesAreRedeemedWithEachStatusAndRemoved() {
        val screen = MapScreen.open()
        screen.routeToUniversity()
        val fullPrice = screen.text(R.id.rideDetailsPrice)
        // Opens the promo dialog, submits code, waits for the status text to equal message, then
        // cancels, so each call starts with a fresh dialog.
        fun redeem(code: String, message: Int) {
            screen.click(R.id.promoCodeLayout)
            val dialog = AppHost.dialogWith(R.id.promoCodeEditText)
            dialog.findViewById<EditText>(R.id.promoCodeEditText).setText(code)
            dialog.findViewById<Button>(R.id.promoCodeRedeemButton).performClick()
            AppHost.waitFor { dialog.findViewById<TextView>(R.id.promoStatusTextView).text == screen.activity.getString(message) }
            dialog.findViewById<Button>(R.id.promoCodeCancelButton).performClick()
        }
        // Four codes are each rejected with their own message before FIFTY is accepted; only the
        // accepted code changes the price.
        redeem("NOSUCHCODE", R.string.promo_not_found)
        redeem("OLDYEAR", R.string.promo_code_expired)
        redeem("FIRSTONLY", R.string.promo_max_number_exceeded)
        redeem("LOYAL", R.string.promo_not_eligible)
        redeem("FIFTY", R.string.promo_code_redeemed_sucessfully)
        screen.waitText(R.id.ridePromoCodeTextView) { it.contains("FIFTY") }
        screen.waitText(R.id.rideDetailsPrice) { it != fullPrice }
        // code, discount and remove button on one row, and the car type still clear of the card at 3x density
        val row = listOf(R.id.ridePromoCodeTextView, R.id.ridePromoPercentageTextView, R.id.removePromoButton).map { screen.rect(it) }
        // Every view must have a nonzero width and share the first one's top, which puts all three
        // on one row.
        assertTrue(row.all { it.width() > 0 && it.top == row[0].top })
        assertTrue(screen.rect(R.id.selectedCarTypeView).bottom <= screen.rect(R.id.finalizing_details_card).top)
        // Removing the code must restore the price saved before any code.
        screen.tap(R.id.removePromoButton)
        AppHost.waitFor { !screen.shown(R.id.ridePromoLayout) }
        screen.waitText(R.id.rideDetailsPrice) { it == fullPrice }
    }

    @Test
    fun cancellingAfterTheDriverSetsOffAsksToConfirmTheFee() {
        val screen = MapScreen.open()
        screen.routeToUniversity()
        screen.requestRide()
        // Accept then onTheWay puts the driver on the way, the state in which cancelling asks to
        // confirm a fee.
        screen.push(AppHost.control("accept?ride=${screen.rideId}"))
        screen.push(AppHost.control("status?ride=${screen.rideId}&status=onTheWay"))
        screen.waitText(R.id.ride_driver_status) { it == screen.activity.getString(R.string.on_the_way_state) }
        // Kept to query the cancelled ride from the backend afterwards.
        val id = screen.rideId
        screen.click(R.id.cancelRideTopButton)
        // The confirm text is built with fee 10.0 and currency MRU, the same amount that payment
        // history later shows as -10.0 MRU.
        val confirm = AppHost.alertWith(screen.activity.getString(R.string.want_to_cancel_with_fees, "10.0", "MRU"))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val reasons = AppHost.dialogWith(R.id.cancellationReason3)
        // Only reasons 1, 3, 4, 5 and 6 are expected in this state, in that order.
        assertEquals(listOf(1, 3, 4, 5, 6), screen.shownReasons(reasons))
        val reason = reasons.findViewById<RadioButton>(R.id.cancellationReason5)
        reason.performClick()
        reasons.findViewById<Button>(R.id.cancelRideButton).performClick()
        AppHost.waitFor { screen.shown(R.id.request_ride) }
        // The backend must record the chosen reason's visible text.
        assertEquals(reason.text.toString(), AppHost.control("ride?ride=$id").get("reason").asString)
        val history = Robolectric.buildActivity(PaymentHistoryActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.paymentHistoryRecyclerView)
        // Exactly one history row, showing the fee charged.
        AppHost.waitFor { history.childCount == 1 && history.getChildAt(0).findViewById<TextView>(R.id.paymentAmount).text == "-10.0 MRU" }
    }

    @Test
    fun termsAreShownUntilAgreed() {
        val screen = MapScreen.open("Terms Passenger")
        AppHost.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val terms = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(screen.activity.getString(R.string.terms_and_conditions), shadowOf(terms).message)
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.waitFor { AppHost.termsAgreed() }
        // After the reset getLatestAlertDialog returns null, so a null after the second start
        // shows the terms were not asked again.
        ShadowAlertDialog.reset()
        Robolectric.buildActivity(RideRequestingActivity::class.java).setup()
        // An absent dialog has no event to poll for, so this waits a fixed 2000 ms.
        AppHost.settle(2000)
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun anOutdatedVersionShowsTheBlockingCard() {
        // Minimum 1 with latest 2 shows the outdated card with a skip option; minimum 2 later
        // hides the skip option.
        AppHost.control("version?minimum=1&latest=2")
        try {
            val usable = MapScreen.open()
            AppHost.waitFor { usable.shown(R.id.outdatedAppCardView) }
            assertEquals(View.VISIBLE, usable.view(R.id.skipUpdateTextView).visibility)
            AppHost.control("version?minimum=2&latest=2")
            val screen = MapScreen.open()
            AppHost.waitFor { screen.shown(R.id.outdatedAppCardView) }
            assertEquals(View.GONE, screen.view(R.id.skipUpdateTextView).visibility)
        } finally {
            // Restores the version setting even when an assertion fails, so later tests see no
            // version gate.
            AppHost.control("version?minimum=0&latest=0")
        }
    }
}
