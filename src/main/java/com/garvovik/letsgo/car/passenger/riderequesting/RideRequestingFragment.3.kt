package com.garvovik.letsgo.car.passenger.riderequesting

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyProgressDialog
import com.garvovik.letsgo.car.passenger.commons.makeGone
import com.garvovik.letsgo.car.passenger.commons.makeVisible
import com.garvovik.letsgo.car.passenger.databinding.FragmentRideRequestingBinding
import java.util.Locale

class RideRequestingFragment : Fragment(), RideRequestingView {
    lateinit var binding: FragmentRideRequestingBinding

    fun showCalculatingPrice() {
        Log.d("calculating", "showCalculatingPrice")
        requireView().findViewById<TextView>(R.id.rideDetailsPrice).text = getString(R.string.calculating)
    }

    fun showPriceIsMetered() {
        requireView().findViewById<TextView>(R.id.rideDetailsPrice).text = getString(R.string.metered_ride)
    }

    // -1 means the ETA is unknown
    fun updatePreETA(time: Int) {
        if (time != -1) {
            // Any value other than -1 is formatted into the pickup text.
            requireView().findViewById<TextView>(R.id.preEtaText).text = getString(R.string.set_pickup_text_price, time)
        } else {
            requireView().findViewById<TextView>(R.id.preEtaText).text = getString(R.string.set_pickup_text)
        }
    }

    /**
     * Resets every state-specific view, the map and the progress dialog, so each set*StateUI call
     * starts from a blank screen and only shows what it needs. The flag is passed straight to the
     * map manager's clear.
     */
    private fun hideAll(redrawDrivers: Boolean = false) {
        MyProgressDialog.dismiss()
        getMapManager().clear(redrawDrivers)
        hideAutocompleteCardsViews()
        makeGone(
            binding.addPoint,
            binding.openRide,
            binding.centerMarker,
            binding.rideTrackingNonCompletable,
            binding.rideTrackingCompletable,
            binding.rideCompleted,
            binding.bottomView)
        makeGone(
            requireView().findViewById(R.id.preEtaText),
            requireView().findViewById(R.id.bottomContainerView),
            requireView().findViewById(R.id.locationPointsSummaryView),
            requireView().findViewById(R.id.finalizing_details),
            requireView().findViewById<View>(R.id.bottomDetailsView),
            requireView().findViewById<View>(R.id.waitingForDriverInclude),
            requireView().findViewById(R.id.bookingKeyFooter),
            requireView().findViewById<View>(R.id.ride_receipt),
            requireView().findViewById<View>(R.id.driverDetailsLayout),
            requireView().findViewById<View>(R.id.selectedCarTypeView)
        )
        makeGone(
            requireView().findViewById(R.id.driver_status_view),
            requireView().findViewById(R.id.postEtaText),
            requireView().findViewById(R.id.ridePriceWithCancelLayout),
            requireView().findViewById<View>(R.id.cancelRideTopButton),
            requireView().findViewById<View>(R.id.promoCodeLayout),
            requireView().findViewById<View>(R.id.ridePriceWithDriverStatus)
        )
        hideKeyboard()
        makeGone(requireView().findViewById<View>(R.id.ridePromoLayout))
    }

    private fun hideAutocompleteCardsViews() {
        requireView().findViewById<CardView>(R.id.autocompleteCardView).visibility = View.GONE
    }

    fun showAutocompletePickupView() {
        requireView().findViewById<CardView>(R.id.autocompleteCardView).visibility = View.VISIBLE
    }

    fun showAutocompleteDestView() {
        requireView().findViewById<CardView>(R.id.autocompleteCardView).visibility = View.VISIBLE
    }

    override fun setPickupStateUI() {
        // hideAll must run first, because it hides views that the rest of this method makes
        // visible again.
        hideAll(true)
        getMapManager().setMapPadding(0, 0)
        getMapManager().setRelocateButtonMargin(220)
        makeVisible(requireView().findViewById<View>(R.id.carTypesSelectionView))
        getMapManager().updateRidePointsMarkers()
        requireView().findViewById<View>(R.id.destinationAutoCompleteView).visibility = View.GONE
        requireView().findViewById<View>(R.id.pickupAutoCompleteView).visibility = View.VISIBLE
        // The pickup field is cleared every time this state is entered, so earlier text never
        // carries over.
        requireView().findViewById<TextView>(R.id.pickupPlaceAutoComplete).setText("")
        showAutocompletePickupView()
        requireView().findViewById<CardView>(R.id.bottomContainerView).visibility = View.VISIBLE
        binding.centerMarker.visibility = View.VISIBLE
        binding.addPoint.visibility = View.VISIBLE
        binding.addPoint.text = getString(R.string.set_pickup)
        val addButton = requireView().findViewById<Button>(R.id.add_point)
        setCompatibleBackground(addButton, R.drawable.pickup_button_background)
        binding.bottomView.visibility = View.VISIBLE
        binding.centerMarker.setImageResource(R.drawable.pickup_new)
        // The listener is replaced on each entry, so only one is ever attached. Pickup and
        // destination both send the same event.
        binding.addPoint.setOnClickListener {
            getRideRequestingPresenter().event(RideRequestingPresenter.EVENTS.POINT_LATLNG)
        }
        // The ETA uses the map's current point, while the car type tabs load for the screen
        // centre.
        getEtaCalculator().onLocationUpdated(getMapManager().currentPoint)
        getCarTypesTabsManager().loadTabsNow(getScreenCenterLocation())

        requireView().findViewById<TextView>(R.id.userWelcomeText).text =
            String.format(getString(R.string.user_welcome_text), GlobalFactory.getPersistentGlobalState().getPassengerData()?.name)
        setFavoriteState()
    }



    override fun setDestStateUI() {
        hideAll(true)
        showSelectedCarType()
        makeGone(requireView().findViewById<View>(R.id.carTypesSelectionView))
        // showSelectedCarType only fills in the text and icon when a matching car type is found.
        // This line shows the view either way, so stale text can remain.
        makeVisible(requireView().findViewById<View>(R.id.selectedCarTypeView))
        getMapManager().setMapPadding(0, 0)
        getMapManager().setRelocateButtonMargin(145)
        getMapManager().updateRidePointsMarkers(true)
        requireView().findViewById<View>(R.id.destinationAutoCompleteView).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.pickupAutoCompleteView).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.destinationPlaceAutoComplete).setText("")
        showAutocompleteDestView()
        requireView().findViewById<CardView>(R.id.bottomContainerView).visibility = View.VISIBLE
        binding.centerMarker.visibility = View.VISIBLE
        binding.addPoint.visibility = View.VISIBLE
        binding.addPoint.text = getString(R.string.set_destination)
        val addButton = requireView().findViewById<Button>(R.id.add_point)
        setCompatibleBackground(addButton, R.drawable.dest_button_background)
        binding.bottomView.visibility = View.VISIBLE
        binding.centerMarker.setImageResource(R.drawable.dest_new)
        binding.addPoint.setOnClickListener {
            getRideRequestingPresenter().event(RideRequestingPresenter.EVENTS.POINT_LATLNG)
        }
        // The skip button exists only in the destination state and requests an open ride with no
        // destination.
        binding.openRide.setOnClickListener { getRideRequestingPresenter().event(RideRequestingPresenter.EVENTS.OPEN_RIDE) }
        binding.openRide.text = getString(R.string.skip)
        binding.openRide.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.userWelcomeText).text =
            getString(R.string.where_to_go)

        // Keep the selected car type view just above the bottom container
        val selectedCarTypeLayoutParams =
            requireView().findViewById<LinearLayout>(R.id.selectedCarTypeView).layoutParams as ConstraintLayout.LayoutParams
        // The margin is in pixels: the bottom container's measured height plus 56. For example, a
        // 300 px container gives a 356 px margin.
        selectedCarTypeLayoutParams.bottomMargin = getHeightOfView(requireView().findViewById(R.id.bottomContainerView)) + 56
        // Setting the params again is needed to apply the new margin; changing the object alone
        // does not trigger a new layout.
        requireView().findViewById<LinearLayout>(R.id.selectedCarTypeView).layoutParams = selectedCarTypeLayoutParams

        setFavoriteState()
        setupDestinationUIShowcasing()
    }



    private fun showSelectedCarType(){
        val carId = getRideRequestingPresenter().getSelectedCarTypeId()
        // If no car type matches the id, the view keeps whatever name and icon it showed before.
        getCarTypesTabsManager().getSelectedCarTypePm(carId)?.let {
            makeVisible(requireView().findViewById<View>(R.id.selectedCarTypeView))
            requireView().findViewById<TextView>(R.id.selectedCarText).text =
                    if (Locale.getDefault().language == "ar") it.nameAr else it.nameEn
            requireView().findViewById<ImageView>(R.id.selectedCarIcon).setImageBitmap(it.bitmap)
        }
    }
}
