package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.update.VersionCodePresenter
import com.garvovik.letsgo.car.passenger.commons.utils.obtainViewModel
import com.garvovik.letsgo.car.passenger.databinding.FragmentRideRequestingBinding
import com.garvovik.letsgo.car.passenger.riderequesting.callcenter.CallCenterView
import com.garvovik.letsgo.car.passenger.riderequesting.canceling.RideCancelDialogManager
import com.garvovik.letsgo.car.passenger.riderequesting.cartypes.CarTypesTabsManager
import com.garvovik.letsgo.car.passenger.riderequesting.config.ConfigLoader
import com.garvovik.letsgo.car.passenger.riderequesting.favorites.FavoritesController
import com.garvovik.letsgo.car.passenger.riderequesting.favorites.FavoritesViewModel
import com.garvovik.letsgo.car.passenger.riderequesting.ongoing.InMapOngoingRidesController
import com.garvovik.letsgo.car.passenger.riderequesting.ongoing.InMapOngoingRidesViewModel
import com.garvovik.letsgo.car.passenger.riderequesting.outdated.OutdatedAppView
import com.garvovik.letsgo.car.passenger.riderequesting.promo.PromoCodeViewDialog
import com.garvovik.letsgo.car.passenger.riderequesting.promo.RidePromoViewModel
import com.garvovik.letsgo.car.passenger.riderequesting.ramadan.RamadanController
import com.garvovik.letsgo.car.passenger.riderequesting.routing.GetDriversBouncer
import com.garvovik.letsgo.car.passenger.searchplace.DelayBouncer
import java.util.Timer

class RideRequestingFragment : Fragment(), RideRequestingView {

    interface RideRequestingFragmentListener {
        fun superBackPressed()
    }

    companion object {
        val TAG: String = RideRequestingFragment::class.java.name ?: "RideRequestingFragment"
        /**
         * Request codes must stay distinct so each result can be matched to the request that
         * started it.
         */
        const val LOCATION_RESOLUTION_RESULT_CODE = 1
        const val REQUEST_PICKUP_PLACE_ID = 3
        const val REQUEST_DEST_PLACE_ID = 4
    }

    /**
     * Throws ClassCastException unless the host activity is a RideRequestingActivity; first use
     * must come after the fragment is attached.
     */
    private val rideRequestingPresenter: RideRequestingPresenter by lazy {
        (activity as RideRequestingActivity).getPresenter()
    }

    /**
     * Built on first use, which also builds locationManager and permissionManager; both call
     * requireContext(), so this throws if first touched before attach or after detach.
     */
    val mapManager: MapManager by lazy {
        MapManager(this,
                rideRequestingPresenter::onMapCenterChanged,
                rideRequestingPresenter::onMapReady,
                rideRequestingPresenter::getRidePoints,
                locationManager,
                permissionManager)
    }

    private var fragmentListener: RideRequestingFragmentListener? = null

    var rating: Float = 0f
    private var isRequireReason = false
    private lateinit var binding: FragmentRideRequestingBinding
    private var driverLocationTimer: Timer? = null

    /**
     * Null when the host is not an AppCompatActivity, so every caller must handle a missing view
     * model.
     */
    private val ridePromoViewModel: RidePromoViewModel? by lazy {
        if (getActivity() is AppCompatActivity) {
            (getActivity() as AppCompatActivity).obtainViewModel(RidePromoViewModel::class.java)
        } else {
            null
        }
    }

    private val pointAddressManager: PointAddressManager by lazy {
        PointAddressManager(this, rideRequestingInteractor)
    }

    private val timeSelector: TimeSelector by lazy {
        TimeSelector(requireContext(),
                rideRequestingPresenter,
                rideRequestingInteractor::setRideTime)
    }

    private val etaCalculator: EtaCalculator by lazy {
        EtaCalculator(
                mapManager, rideRequestingPresenter,
                this::showEta)
    }

    private val networkReceiver by lazy { NetworkReceiver }

    private val permissionManager: LocationPermissionManager by lazy {
        LocationPermissionManager(requireContext(),
                this::onPermissionResult)
    }

    private val deviceLocationEnabler: DeviceLocationEnabler by lazy { DeviceLocationEnabler(this::startLocationResolution) }

    /**
     * Lazy delegates resolve dependencies on first use, so declaration order here does not matter.
     */
    private val locationManager: DeviceLocationManager by lazy { DeviceLocationManager(requireContext(), permissionManager, deviceLocationEnabler) }

    /**
     * Same host cast as the presenter, so the interactor is only reachable once attached to a
     * RideRequestingActivity.
     */
    private val rideRequestingInteractor: RideRequestingInteractor by lazy {
        (activity as RideRequestingActivity).getInteractor()
    }


    private val promoCodeViewDialog: PromoCodeViewDialog by lazy {
        PromoCodeViewDialog(requireContext(), requireActivity().layoutInflater, rideRequestingPresenter)
    }

    private val cancellationDialogManager: RideCancelDialogManager by lazy {
        RideCancelDialogManager(requireContext(), requireActivity().layoutInflater)
    }

    private val versionCodePresenter: VersionCodePresenter by lazy {
        VersionCodePresenter(OutdatedAppView(this))
    }

    private val getDriversBouncer: GetDriversBouncer by lazy {
        GetDriversBouncer(this)
    }

    private val ramadanController: RamadanController by lazy {
        RamadanController(this, ServerCaller())
    }

    private val carTypesTabsManager: CarTypesTabsManager by lazy {
        CarTypesTabsManager(this, rideRequestingPresenter, locationManager)
    }

    private val callCenterView by lazy {
        CallCenterView(this)
    }

    private val geocodeMapCenterDelayBouncer = DelayBouncer<Unit>(1000)
    var selectedReason: String? = null
    private val configLoader by lazy {
        ConfigLoader(this)
    }

    val favoriteViewModel: FavoritesViewModel? by lazy {
        if (getActivity() is AppCompatActivity) {
            (getActivity() as AppCompatActivity).obtainViewModel(FavoritesViewModel::class.java)
        } else {
            null
        }
    }

    /**
     * Null whenever favoriteViewModel is null; no controller is built without it.
     */
    private val favoritesController: FavoritesController? by lazy {
        favoriteViewModel?.let { FavoritesController(getActivity() as Context?, it) }
    }

    /**
     * Null when the host is not an AppCompatActivity; the controller only exists with its view
     * model.
     */
    private val inMapOngoingRidesController: InMapOngoingRidesController? by lazy {
        if (getActivity() is AppCompatActivity) {
            (activity as AppCompatActivity?)?.obtainViewModel(InMapOngoingRidesViewModel::class.java)
        } else {
            null
        }?.let { InMapOngoingRidesController(this, it) }
    }

    private var isPickupFavoriteSelected = false
    private var isDestFavoriteSelected = false
    private var driver : DriverDto? = null

    /**
     * pickDest and addDest hand the openRide button back and forth, so each click toggles between
     * the two handlers. Referring to addDest here is safe because the listener body only runs on a
     * click, after construction has set both values.
     */
    val pickDest = View.OnClickListener {
        binding.centerMarker.visibility = View.VISIBLE
        binding.openRide.setOnClickListener(addDest)
        binding.openRide.text = getString(R.string.select_destination)
        binding.bottomView.visibility = View.VISIBLE
    }

    val addDest = View.OnClickListener {
        binding.centerMarker.visibility = View.GONE
        // The destination is set before the markers are redrawn, so the redraw uses the new ride
        // points.
        rideRequestingPresenter.setOpenRideDestination()
        mapManager.updateRidePointsMarkers()
        binding.openRide.setOnClickListener(pickDest)
        binding.openRide.text = getString(R.string.select_destination)
        binding.bottomView.visibility = View.VISIBLE
    }
}
