package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.makeGone
import com.garvovik.letsgo.car.passenger.commons.makeVisible
import com.garvovik.letsgo.car.passenger.login.ReceivedPassengerData
import com.garvovik.letsgo.car.passenger.riderequesting.promo.PromoCodeViewDialog
import com.garvovik.letsgo.car.passenger.searchplace.DelayBouncer
import kotlinx.android.synthetic.main.fragment_ride_requesting.*
import kotlinx.android.synthetic.main.fragment_ride_requesting.view.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.FocusShape
import me.toptas.fancyshowcase.listener.DismissListener
import org.jetbrains.anko.alert
import org.jetbrains.anko.noButton
import org.jetbrains.anko.withAlpha
import org.jetbrains.anko.yesButton

class RideRequestingFragment : Fragment(), RideRequestingView {

    val rideRequestingPresenter by rideRequestingPresenterDelegate
    val rideRequestingInteractor by rideRequestingInteractorDelegate
    private val cancellationDialogManager by cancellationDialogManagerDelegate
    private val networkReceiver by networkReceiverDelegate
    private val locationManager by locationManagerDelegate
    private val deviceLocationEnabler by deviceLocationEnablerDelegate
    private val permissionManager by permissionManagerDelegate
    private val getDriversBouncer by getDriversBouncerDelegate
    val timeSelector by timeSelectorDelegate
    private val carTypesTabsManager by carTypesTabsManagerDelegate
    private val favoritesController by favoritesControllerDelegate
    val ridePromoViewModel by ridePromoViewModelDelegate
    val favoriteViewModel by favoriteViewModelDelegate
    private val etaCalculator by etaCalculatorDelegate
    val pointAddressManager by pointAddressManagerDelegate
    val mapManager by mapManagerDelegate
    private val versionCodePresenter by versionCodePresenterDelegate
    private val ramadanController by ramadanControllerDelegate
    private val inMapOngoingRidesController by inMapOngoingRidesControllerDelegate
    private val callCenterView by callCenterViewDelegate
    private val configLoader by configLoaderDelegate

    override fun onDestroy() {
        super.onDestroy()
    }

    // =================================================
    //                  Managing Map
    // =================================================
    fun loadActivePromoCode(pickupLat: Double, pickupLng: Double, destLat: Double, destLng: Double) {
        ridePromoViewModel?.loadActivePromoCode(pickupLat, pickupLng, destLat, destLng)
    }

    fun deactivatePromoCode(pickupLat: Double, pickupLng: Double, destLat: Double, destLng: Double) {
        ridePromoViewModel?.deactivatePromoCode(pickupLat, pickupLng, destLat, destLng)
    }

    fun onMapIdle() {
        setFavoriteState()
        carTypesTabsManager.loadTabsOnCameraIdle(mapManager.getScreenCenterLocation())
        // Nearby drivers are requested only in the states where the presenter allows it.
        if (rideRequestingPresenter.shouldGetDriversLocation()) {
            getDriversBouncer.onCameraIdle(getScreenCenterLocation())
        }
        // Geocoding goes through the bouncer instead of being called on every idle event.
        geocodeMapCenterDelayBouncer.buffer(Unit) { geocodeMapCenter() }
    }

    private val geocodeMapCenterDelayBouncer = DelayBouncer<Unit>(500)

    fun onMapCameraMoveStarted() {
        carTypesTabsManager.onMapCameraMoveStarted(mapManager.getScreenCenterLocation())
    }

    private fun geocodeMapCenter() {
        if (rideRequestingPresenter.isSetPickup()) {
            // Pickup and destination are checked separately, and both geocode the same
            // screen-center point. The safe call skips the update if the view is gone by the time
            // the address arrives.
            pointAddressManager.getAddress(mapManager.getScreenCenterLocation(), true) { mainAddress ->
                pickupPlaceAutoComplete?.text = mainAddress
            }
        }
        if (rideRequestingPresenter.isSetDest()) {
            pointAddressManager.getAddress(mapManager.getScreenCenterLocation(), true) { mainAddress ->
                destinationPlaceAutoComplete?.text = mainAddress
            }
        }
    }

    // =================================================
    //                Ride Cancellation
    // =================================================

    private fun onCancelRideCalled(
        isCancellingReasonMandatory: Boolean,
        isAfterAcceptance: Boolean
    ) {
        // Fees are fetched through the presenter first; nothing is cancelled or shown from this
        // method itself.
        rideRequestingPresenter.getCancellationFees(isCancellingReasonMandatory, isAfterAcceptance)
    }

    fun showCancellationConfirmationDialog(
        cancellationFees: Double,
        currencyName: String,
        isCancellingReasonMandatory: Boolean,
        isAfterAcceptance: Boolean
    ) {
        // Exactly zero fees cancels straight away with no prompt. Any other amount, negative
        // included, goes through the confirmation dialog.
        if (cancellationFees == 0.0)
            cancelRide(isCancellingReasonMandatory, isAfterAcceptance)
        else {
            // With no attached activity no dialog is shown and the ride is not cancelled.
            activity?.alert(
                message = getString(R.string.want_to_cancel_with_fees,
                        cancellationFees.toString(),
                        currencyName),
                init = {
                    yesButton { cancelRide(isCancellingReasonMandatory, isAfterAcceptance) }
                    noButton { }
                }
            )?.show()
        }
    }

    fun showPassengerRideTimedOutCallCenterDialog(passengerName: String) {
        activity?.alert(
                title = "Call center ride timeout",
                message = "The passenger $passengerName ride has timed out"
        ) {
            positiveButton(getString(R.string.done)) { }
        }?.run {
            show()
        }
    }

    fun showTermsView() {
        with(context) {
            activity?.run {
                alert(
                        messageResource = R.string.terms_and_conditions,
                        init = {
                            positiveButton(getString(R.string.done)) { }
                        }
                )?.show()
            }
        }
    }

    // ====================================xg=============
    //                  promo code
    // =================================================
    override val promoCodeViewDialog: PromoCodeViewDialog by promoCodeViewDialogDelegate


    // =================================================
    //                  Util
    // =================================================

    companion object {
        /**
         * Simple class name, used as a stable tag string for this fragment.
         */
        val TAG: String = RideRequestingFragment::class.java.simpleName
    }

    private fun runAfterDelay(action: () -> Unit) {
        GlobalScope.launch { delay(1000) }
    }

    fun onUiStateUpdated(state: RideRequestingPresenter.UISTATES) {
        callCenterView.onUiStateUpdated(state)
        // This controller is called only when non-null, unlike callCenterView, which always
        // receives the state.
        inMapOngoingRidesController?.onUiStateUpdated(state)
    }

    fun onTempPassengerUpdated(data: ReceivedPassengerData?) {
        inMapOngoingRidesController?.update()
    }

    override fun routingStateUI() {}

    override fun updateCarType() {}

    override fun showCarChoices() {}

    /**
     * Converts dp to pixels using the display density. For example, 10 at density 2.0 gives 20 px,
     * and 3 at density 1.5 gives 4.5, truncated to 4.
     */
    fun Int.toDp(context: Context): Int {
        val r = context.resources
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                this.toFloat(),
                r.displayMetrics
        ).toInt()
    }

    // ====================================================
    //                  List of car types
    // ====================================================

    fun onCarTypesLoaded() {
        // The loading view is hidden before the pickup view is shown once car types arrive.
        makeGone(bottomLoadingView)
        makeVisible(pickupPointView)
    }

    interface RideRequestingFragmentListener {
        fun superBackPressed()
    }

    // ============================================================
    //                  showcasing
    // ============================================================
    private fun setupPickupUIShowcasing() {
        showCase(pickupAutoCompleteView,
                getString(R.string.search_for_places),
                "id0",
                FocusShape.ROUNDED_RECTANGLE) {
            // The pickup showcase chains into the destination showcase, but only after the first
            // is dismissed.
            setupDestinationUIShowcasing()
        }
    }

    private fun setupDestinationUIShowcasing() {
        showCase(bottomContainerView,
                getString(R.string.choose_destination),
                "id4",
                FocusShape.ROUNDED_RECTANGLE) {}
    }

    private fun setupRideDetailsUIShowcasing() {
        showCase(finalizing_details.notes,
                getString(R.string.write_note),
                "id5",
                FocusShape.ROUNDED_RECTANGLE) {
            // The details overview is shown only after the notes showcase is dismissed.
            showCase(finalizing_details,
                    getString(R.string.review_details),
                    "id6",
                    FocusShape.ROUNDED_RECTANGLE) {}
        }
    }

    fun showCase(view: View, title: String, sequenceId: String, focusShape: FocusShape, dismissListener: () -> Unit) {
        // A detached fragment shows nothing and never calls dismissListener.
        val activity = activity ?: return
        FancyShowCaseView.Builder(activity)
                .focusOn(view)
                .title(title)
                .backgroundColor(ContextCompat.getColor(this.activity ?: return, R.color.colorPrimary).withAlpha(191))
                .focusShape(focusShape)
                .roundRectRadius(100)
                .titleSize(20, 2)
                .focusCircleRadiusFactor(.2)
                .enableAutoTextPosition()
                .showOnce(sequenceId)
                .dismissListener(object : DismissListener {
                    override fun onDismiss(id: String?) {
                        dismissListener()
                    }

                    // Skipping a showcase does not run dismissListener, so skipping a step stops
                    // the rest of its chain.
                    override fun onSkipped(id: String?) {}
                })
                .build().show()
    }
}
