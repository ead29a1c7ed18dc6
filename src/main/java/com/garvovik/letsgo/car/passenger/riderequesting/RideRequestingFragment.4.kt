package com.garvovik.letsgo.car.passenger.riderequesting

import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyProgressDialog
import com.garvovik.letsgo.car.passenger.commons.makeVisible
import com.garvovik.letsgo.car.passenger.databinding.FragmentRideRequestingBinding
import com.garvovik.letsgo.car.passenger.riderequesting.favorites.FavoritesController

class RideRequestingFragment : Fragment(), RideRequestingView {

    lateinit var binding: FragmentRideRequestingBinding

    /**
     * These flags track whether each favorite icon shows as selected. They choose between add and
     * remove on the next tap.
     */
    private var isPickupFavoriteSelected: Boolean = false
    private var isDestFavoriteSelected: Boolean = false

    fun Button.setCompatibleBackground(@DrawableRes background: Int) {
        val drawable = ContextCompat.getDrawable(context, background)
        // View.setBackground exists from API 16. Earlier releases need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.background = drawable
        } else {
            this.setBackgroundDrawable(drawable)
        }
    }

    override fun showProgressDialog(message: String) {

        // If the fragment has no context, this returns before show(), so no dialog appears.
        MyProgressDialog.setMessageAndContext(
            message,
            context ?: return
        )

        MyProgressDialog.show()
    }

    fun dismissProgressDialog() {
        MyProgressDialog.dismiss()
    }

    override fun finalizingDetailsStateUI() {
        showSelectedCarType()
        setListenerToMoveCameraToRouteAfterViewIsPopulated()
        mapManager.setRelocateButtonMargin(10)

        // Everything is hidden first so that the makeVisible and setVisibility calls below decide
        // the final state. Calling hideAll after them would undo them.
        hideAll(true)
        makeVisible(requireView().findViewById<LinearLayout>(R.id.ridePriceWithDriverStatus))

        binding.bottomView.setVisibility(View.VISIBLE)
        requireView().findViewById<CardView>(R.id.locationPointsSummaryView)
            .setVisibility(View.VISIBLE)
        makeVisible(
            requireView().findViewById<LinearLayout>(R.id.ridePriceWithCancelLayout),
            requireView().findViewById<LinearLayout>(R.id.promoCodeLayout)
        )
        makeVisible(requireView().findViewById<LinearLayout>(R.id.selectedCarTypeView))
        requireView().findViewById<LinearLayout>(R.id.finalizing_details).setVisibility(View.VISIBLE)
        requireView().findViewById<View>(R.id.bottomDetailsView).setVisibility(View.VISIBLE)

        val finalizeDetailsCardParams =
            (requireView().findViewById<LinearLayout>(R.id.selectedCarTypeView).layoutParams as ConstraintLayout.LayoutParams)
        // The card is measured unconstrained before layout. For example, a card measuring 300
        // gives a bottom margin of 356. The 56 is added as raw pixels, not dp.
        finalizeDetailsCardParams.bottomMargin =
            getHeightOfView(requireView().findViewById<CardView>(R.id.finalizing_details_card)) + 56
        requireView().findViewById<LinearLayout>(R.id.selectedCarTypeView)
            .layoutParams = finalizeDetailsCardParams

        mapManager.updateRidePointsMarkers(true)
        mapManager.showRoute()

        updateRideNote()
        requireView().findViewById<TextView>(R.id.rideDetailsPrice).setDiscountedPrice()
        setAdditionalDetailsOnClickListeners()
        updateLocationPointsSummaryAddresses()

        requireView().findViewById<TextView>(R.id.ride_time).text =
            getTimeString()
        // The text length can change, so a new layout pass is requested.
        requireView().findViewById<TextView>(R.id.ride_time).requestLayout()

        setFavoriteState()
        setupRideDetailsUIShowcasing()
    }

    // Measures the view without constraints to get its height before it is laid out
    private fun getHeightOfView(contentView: View): Int {
        contentView.measure(0, 0)
        return contentView.measuredHeight
    }

    private fun updateLocationPointsSummaryAddresses() {
        val updatedAddresses = getUpdatedAddresses()
        requireView().findViewById<CardView>(R.id.locationPointsSummaryView)
            .findViewById<TextView>(R.id.finalize_pickup)
            .text = updatedAddresses.first
        requireView().findViewById<CardView>(R.id.locationPointsSummaryView)
            .findViewById<TextView>(R.id.finalize_destination)
            .text = updatedAddresses.second
    }


    private fun setListenerToMoveCameraToRouteAfterViewIsPopulated() {
        // The listener runs after the next layout pass, when both panels have real heights. It
        // removes itself on its first call, so the camera moves to the route only once per call to
        // this method.
        requireView().findViewById<LinearLayout>(R.id.rootBottomRideView).viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    @Suppress("DEPRECATION")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN). Older
                        // releases only have the deprecated removeGlobalOnLayoutListener.
                        requireView().findViewById<LinearLayout>(R.id.rootBottomRideView)
                            .viewTreeObserver.removeOnGlobalLayoutListener(this)
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.rootBottomRideView)
                            .viewTreeObserver.removeGlobalOnLayoutListener(this)
                    }
                    // The bottom panel height and the top address view height plus 16 are passed
                    // as the space the route must stay clear of.
                    mapManager.moveCameraToRoute(
                        requireView().findViewById<LinearLayout>(R.id.rootBottomRideView).height,
                        requireView().findViewById<LinearLayout>(R.id.finalizedDeatilsAddressTopView).height + 16
                    )
                }
            })
    }


    private fun setFavoriteState() {

        // With no current ride, an empty RideDetails is used, and its points are checked against
        // favorites.
        val ride =
            GlobalFactory.getPersistentGlobalState().currentRide ?: RideDetails()

        // Set pickup state
        if (isPointFavorite(ride.pickupPoint)) {
            isPickupFavoriteSelected = true
            requireView().findViewById<ImageView>(R.id.addPlaceToFavorite)
                .setImageResource(R.drawable.ic_favorite_selected)
            requireView().findViewById<ImageView>(R.id.addPickupToFavoriteFromGeocode)
                .setImageResource(R.drawable.ic_favorite_selected)
        } else {
            isPickupFavoriteSelected = false
            requireView().findViewById<ImageView>(R.id.addPlaceToFavorite)
                .setImageResource(R.drawable.ic_favorite_place)
            requireView().findViewById<ImageView>(R.id.addPickupToFavoriteFromGeocode)
                .setImageResource(R.drawable.ic_favorite_place)
        }
        // Set destination state
        if (isPointFavorite(ride.destinationPoint)) {
            isDestFavoriteSelected = true
            requireView().findViewById<ImageView>(R.id.addDestPlaceToFavorite)
                .setImageResource(R.drawable.ic_favorite_selected)
            requireView().findViewById<ImageView>(R.id.addDestToFavoriteFromGeocode)
                .setImageResource(R.drawable.ic_favorite_selected)
        } else {
            isDestFavoriteSelected = false
            requireView().findViewById<ImageView>(R.id.addDestPlaceToFavorite)
                .setImageResource(R.drawable.ic_favorite_place)
            requireView().findViewById<ImageView>(R.id.addDestToFavoriteFromGeocode)
                .setImageResource(R.drawable.ic_favorite_place)
        }
        // These listeners capture the ride as it was when this method ran. A later change to
        // currentRide takes effect only after setFavoriteState runs again.
        requireView().findViewById<ImageView>(R.id.addPlaceToFavorite)
            .setOnClickListener { onAddPickupToFavoritesClicked(ride.pickupPoint) }
        requireView().findViewById<ImageView>(R.id.addPickupToFavoriteFromGeocode)
            .setOnClickListener {
                // The geocode buttons favorite the location at the screen centre, with an empty
                // display name.
                onAddPickupToFavoritesClicked(
                    RideDetails.SelectedPoint(getScreenCenterLocation(), "")
                )
            }

        requireView().findViewById<ImageView>(R.id.addDestPlaceToFavorite)
            .setOnClickListener { onAddDestToFavoritesClicked(ride.destinationPoint) }
        requireView().findViewById<ImageView>(R.id.addDestToFavoriteFromGeocode)
            .setOnClickListener {
                onAddDestToFavoritesClicked(
                    RideDetails.SelectedPoint(getScreenCenterLocation(), "")
                )
            }

    }


    private fun onAddPickupToFavoritesClicked(point: RideDetails.SelectedPoint) {
        // The flag changes only inside the success callbacks. Until a callback runs, another tap
        // takes the same branch again.
        if (!isPickupFavoriteSelected) {
            // If no FavoritesController is available, nothing happens and the flag stays false.
            getFavoritesController()?.addPointToFavorite(point) { savedPoint ->
                getRideRequestingInteractor().onPickupAddressVerified(savedPoint.pointAddress)
                requireView().findViewById<ImageView>(R.id.addPlaceToFavorite)
                    .setImageResource(R.drawable.ic_favorite_selected)
                requireView().findViewById<ImageView>(R.id.addPickupToFavoriteFromGeocode)
                    .setImageResource(R.drawable.ic_favorite_selected)
                requireView().findViewById<TextView>(R.id.pickupPlaceAutoComplete)
                    ?.text = savedPoint.displayName
                // The summary card is refreshed because the verified address may differ from what
                // it showed.
                updateLocationPointsSummaryAddresses()
                isPickupFavoriteSelected = true
            }
        } else {
            removePointFromFavorite(point) {
                requireView().findViewById<ImageView>(R.id.addPlaceToFavorite)
                    .setImageResource(R.drawable.ic_favorite_place)
                requireView().findViewById<ImageView>(R.id.addPickupToFavoriteFromGeocode)
                    .setImageResource(R.drawable.ic_favorite_place)
                isPickupFavoriteSelected = false
            }
        }
    }

    private fun onAddDestToFavoritesClicked(point: RideDetails.SelectedPoint) {
        if (!isDestFavoriteSelected) {
            getFavoritesController()?.addPointToFavorite(point) { savedPoint ->
                getRideRequestingInteractor().onDestAddressVerified(savedPoint.pointAddress)
                requireView().findViewById<ImageView>(R.id.addDestPlaceToFavorite)
                    .setImageResource(R.drawable.ic_favorite_selected)
                requireView().findViewById<ImageView>(R.id.addDestToFavoriteFromGeocode)
                    .setImageResource(R.drawable.ic_favorite_selected)
                requireView().findViewById<TextView>(R.id.destinationPlaceAutoComplete)
                    ?.text = savedPoint.displayName
                updateLocationPointsSummaryAddresses()
                isDestFavoriteSelected = true
            }
        } else {
            removePointFromFavorite(point) {
                requireView().findViewById<ImageView>(R.id.addDestPlaceToFavorite)
                    .setImageResource(R.drawable.ic_favorite_place)
                requireView().findViewById<ImageView>(R.id.addDestToFavoriteFromGeocode)
                    .setImageResource(R.drawable.ic_favorite_place)

                isDestFavoriteSelected = false
            }
        }
    }

    private fun removePointFromFavorite(point: RideDetails.SelectedPoint, onDeleted: () -> Unit) {
        // Favorites are deleted by coordinates. A point with no pointLatLng is not deleted, and
        // onDeleted never runs, so the icon stays selected.
        point.pointLatLng?.let {
            getFavoritesController()?.deleteFavoritePoints(
                it.latitude,
                it.longitude,
                onDeleted
            )
        }
    }

}
