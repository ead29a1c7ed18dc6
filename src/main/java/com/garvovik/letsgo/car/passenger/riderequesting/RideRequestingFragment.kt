/*
 * Runs the passenger's ride screen as the view side of a presenter. The host
 * RideRequestingActivity supplies the presenter and interactor, and the RideRequestingView
 * overrides act as the screen's states: pickup, destination, finalizing details, waiting,
 * tracking, completed and receipt. Almost every state method starts with hideAll, which hides
 * every panel and clears the map, and then shows only its own panels. Map hooks (camera idle and
 * camera move) feed car-type tabs, driver lookup, favorites and reverse geocoding, while button
 * taps go back to the presenter as EVENTS. Lifecycle callbacks come in pairs: onStart and onStop
 * connect location, the network receiver and the interactor's EventBus subscription, and onPause
 * stops the driver-location poll.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.Spannable
import android.text.style.StrikethroughSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.PersistentGlobalStateImplementation
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyLog
import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyProgressDialog
import com.garvovik.letsgo.car.passenger.commons.makeGone
import com.garvovik.letsgo.car.passenger.commons.makeVisible
import com.garvovik.letsgo.car.passenger.commons.numbersToEnglish
import com.garvovik.letsgo.car.passenger.commons.update.VersionCodePresenter
import com.garvovik.letsgo.car.passenger.commons.utils.obtainViewModel
import com.garvovik.letsgo.car.passenger.databinding.FragmentRideRequestingBinding
import com.garvovik.letsgo.car.passenger.login.ReceivedPassengerData
import com.garvovik.letsgo.car.passenger.registration.RegistrationActivity
import com.garvovik.letsgo.car.passenger.riderequesting.callcenter.CallCenterView
import com.garvovik.letsgo.car.passenger.riderequesting.canceling.RideCancelDialogManager
import com.garvovik.letsgo.car.passenger.riderequesting.cartypes.CarTypesTabsManager
import com.garvovik.letsgo.car.passenger.riderequesting.config.ConfigLoader
import com.garvovik.letsgo.car.passenger.riderequesting.favorites.FavoritesController
import com.garvovik.letsgo.car.passenger.riderequesting.favorites.FavoritesViewModel
import com.garvovik.letsgo.car.passenger.riderequesting.ongoing.InMapOngoingRidesController
import com.garvovik.letsgo.car.passenger.riderequesting.ongoing.InMapOngoingRidesViewModel
import com.garvovik.letsgo.car.passenger.riderequesting.outdated.OutdatedAppView
import com.garvovik.letsgo.car.passenger.riderequesting.promo.GetActiveRidePromoCode
import com.garvovik.letsgo.car.passenger.riderequesting.promo.PromoCodeViewDialog
import com.garvovik.letsgo.car.passenger.riderequesting.promo.RidePromoViewModel
import com.garvovik.letsgo.car.passenger.riderequesting.ramadan.RamadanController
import com.garvovik.letsgo.car.passenger.riderequesting.ramadan.imsakeya.ImsakeyaActivity
import com.garvovik.letsgo.car.passenger.riderequesting.routing.GetDriversBouncer
import com.garvovik.letsgo.car.passenger.riderequesting.terms.TermsCheckerPresenter
import com.garvovik.letsgo.car.passenger.searchplace.DelayBouncer
import com.garvovik.letsgo.car.passenger.searchplace.SearchPlaceActivity
import com.garvovik.letsgo.car.passenger.searchplace.SearchablePlaceTransferable
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.model.LatLng
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.net.InetAddress
import java.text.DateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import kotlin.math.min
import kotlin.reflect.KFunction
import kotlinx.android.synthetic.main.fragment_ride_requesting.*
import kotlinx.android.synthetic.main.fragment_ride_requesting.view.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.FocusShape
import me.toptas.fancyshowcase.listener.DismissListener
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.alert
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.noButton
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import org.jetbrains.anko.withAlpha
import org.jetbrains.anko.yesButton
/**
 * Most collaborators are lazy, so each is built on first use after the fragment is attached.
 * Several of them cast activity to RideRequestingActivity or call requireContext(), which both
 * need the host to be present.
 */
class RideRequestingFragment : Fragment(), RideRequestingView {

    /**
     * Gives the host a way to run its default back action. superBackPressed forwards to it, so
     * setFragmentListener has to run before the presenter asks for a default back.
     */
    interface RideRequestingFragmentListener {
        fun superBackPressed()
    }

    companion object {
        /**
         * Uses the class name when it is present and a fixed literal otherwise. It serves as the
         * log tag for MyLog.
         */
        val TAG: String = RideRequestingFragment::class.java.name ?: "RideRequestingFragment"
        /**
         * Request code for the location-settings resolution started in requestEnablingLocation.
         * onResolutionResult matches on it.
         */
        const val LOCATION_RESOLUTION_RESULT_CODE = 1
        /**
         * Request codes 3 and 4 tag the pickup and destination place searches. They share one when
         * in onResolutionResult with LOCATION_RESOLUTION_RESULT_CODE, so all three values must
         * stay distinct.
         */
        const val REQUEST_PICKUP_PLACE_ID = 3
        const val REQUEST_DEST_PLACE_ID = 4
    }

    /**
     * Read from the host activity on first access. The cast throws if the fragment sits in any
     * other activity.
     */
    val rideRequestingPresenter: RideRequestingPresenter by lazy {
        (activity as RideRequestingActivity).getPresenter()
    }

    /**
     * Built on first access from presenter-backed providers plus the lazy location and permission
     * managers, which this access creates in turn. onActivityCreated is the first code here to
     * touch it.
     */
    val mapManager: MapManager by lazy {
        MapManager(this,
                MapPointSelectionHandler(rideRequestingPresenter),
                RidePointsProvider(rideRequestingPresenter),
                DirectionPositionsProvider(rideRequestingPresenter),
                locationManager,
                permissionManager)
    }

    private var fragmentListener: RideRequestingFragmentListener? = null

    var rating: Float = 0f
    var isRequireReason = false
    /**
     * Assigned in onCreateView. Any access to binding before that throws.
     */
    lateinit var binding: FragmentRideRequestingBinding
    /**
     * Stays null until startPollingDriverLocation runs. It is cancelled on pause, and also
     * whenever the driver status no longer calls for polling.
     */
    private var driverLocationTimer: Timer? = null

    /**
     * Null when the host is not an AppCompatActivity. Every use goes through ?. so promo features
     * then do nothing.
     */
    val ridePromoViewModel: RidePromoViewModel? by lazy {
        if (getActivity() is AppCompatActivity) {
            (getActivity() as AppCompatActivity).obtainViewModel(RidePromoViewModel::class.java)
        } else {
            null
        }
    }

    val pointAddressManager: PointAddressManager by lazy {
        PointAddressManager(this, rideRequestingInteractor)
    }

    /**
     * Holds the year, month, day, hour and minute that updateRideTime reads back.
     */
    val timeSelector: TimeSelector by lazy {
        TimeSelector(requireContext(),
                rideRequestingPresenter,
                TimeForPriceReference(rideRequestingInteractor))
    }

    /**
     * Depends on mapManager. It receives location updates through LocationUpdateHandler, and also
     * directly from setPickupStateUI.
     */
    private val etaCalculator: EtaCalculator by lazy {
        EtaCalculator(
                mapManager, rideRequestingPresenter,
                EtaUpdater(this))
    }

    /**
     * Registered in onStart and unregistered in onStop. The same lazily built instance is used
     * both times, which unregisterReceiver needs.
     */
    private val networkReceiver by lazy { NetworkReceiverFactory() }

    /**
     * Shared by mapManager and locationManager. Its PERMISSION_REQUEST_LOCATION code routes
     * permission results back through onRequestPermissionsResult.
     */
    private val permissionManager: LocationPermissionManager by lazy {
        LocationPermissionManager(requireContext(),
                LocationPermissionRequester(this))
    }

    private val deviceLocationEnabler: DeviceLocationEnabler by lazy { DeviceLocationEnabler(LocationEnablingRequester(this)) }

    /**
     * Connected in onStart and disconnected in onStop.
     */
    private val locationManager: DeviceLocationManager by lazy { DeviceLocationManager(requireContext(), permissionManager, deviceLocationEnabler) }

    val rideRequestingInteractor: RideRequestingInteractor by lazy {
        (activity as RideRequestingActivity).getInteractor()
    }


    override val promoCodeViewDialog: PromoCodeViewDialog by lazy {
        PromoCodeViewDialog(requireContext(), requireActivity().layoutInflater, rideRequestingPresenter)
    }

    /**
     * Shows the reason dialog used by cancelRide.
     */
    private val cancellationDialogManager: RideCancelDialogManager by lazy {
        RideCancelDialogManager(requireContext(), requireActivity().layoutInflater)
    }

    /**
     * Receives the version code read in checkVersionCode.
     */
    private val versionCodePresenter: VersionCodePresenter by lazy {
        VersionCodePresenter(OutdatedAppView(this))
    }

    /**
     * Receives the map center on camera idle. It is cancelled in onDestroy.
     */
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

    /**
     * onMapIdle sends every reverse geocode through this bouncer instead of calling
     * geocodeMapCenter directly. The bouncer is constructed with 1000.
     */
    private val geocodeMapCenterDelayBouncer = DelayBouncer<Unit>(1000)
    /**
     * Reason text chosen in the rating view. The radio-group listener sets it,
     * ArrivedSafelyListener may replace it with a typed review, and clearSelectedReason resets it
     * to null.
     */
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
     * Null whenever favoriteViewModel is null, which turns every favorite add or delete into a
     * no-op.
     */
    private val favoritesController: FavoritesController? by lazy {
        favoriteViewModel?.let { FavoritesController(getActivity(), it) }
    }

    /**
     * Built only when the host is an AppCompatActivity that yields the ongoing-rides view model.
     * Otherwise it is null and its calls are skipped.
     */
    private val inMapOngoingRidesController: InMapOngoingRidesController? by lazy {
        if (getActivity() is AppCompatActivity) {
            (activity as AppCompatActivity?)?.obtainViewModel(InMapOngoingRidesViewModel::class.java)
        } else {
            null
        }?.let { InMapOngoingRidesController(this, it) }
    }

    /**
     * These flags mirror the pickup and destination favorite icons. setFavoriteState recomputes
     * them from stored favorites, and the click handlers flip them only inside the save or delete
     * callbacks.
     */
    private var isPickupFavoriteSelected = false
    private var isDestFavoriteSelected = false
    /**
     * Set in onDriverAccepted, then refreshed from the presenter by the tracking, completed and
     * receipt states.
     */
    private var driver : DriverDto? = null

    /**
     * pickDest and addDest form a two-step toggle on openRide. This first step shows the center
     * marker so the user can pan to a destination, then swaps the button's listener to addDest.
     */
    val pickDest: View.OnClickListener = View.OnClickListener {
        binding.centerMarker.visibility = View.VISIBLE
        binding.openRide.setOnClickListener(addDest)
        binding.openRide.text = getString(R.string.select_destination)
        binding.bottomView.visibility = View.VISIBLE
    }

    /**
     * Second step: hides the marker, has the presenter take the open-ride destination and redraws
     * the markers. It then swaps the listener back to pickDest, so the next tap starts over.
     */
    val addDest: View.OnClickListener = View.OnClickListener {
        binding.centerMarker.visibility = View.GONE
        rideRequestingPresenter.setOpenRideDestination()
        mapManager.updateRidePointsMarkers()
        binding.openRide.setOnClickListener(pickDest)
        binding.openRide.text = getString(R.string.select_destination)
        binding.bottomView.visibility = View.VISIBLE
    }

    /**
     * Redraws the markers from the presenter's points, so a rejected destination is not left on
     * the map.
     */
    override fun failedToUpdateDestination() {
        mapManager.updateRidePointsMarkers()
    }

    /**
     * Updates that arrive while the fragment is detached (context null) are dropped.
     */
    override fun onAvailableDriversLocations(driversLocations: List<LatLng>) {
        if (this.context != null)
            mapManager.onAvailableDriversLocations(driversLocations)
    }

    fun setFragmentListener(fragmentListener: RideRequestingFragmentListener) {
        this.fragmentListener = fragmentListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        MyLog.d(TAG, "onCreateView")
        // Inflated detached (attachToParent false); the returned root is attached by the fragment
        // manager.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_ride_requesting, container, false)
        return binding.root
    }

    /**
     * The order here matters. The location listener is attached before the presenter starts, and
     * car-type and config observers are registered before their loads run. The Ramadan views are
     * looked up through requireView, which needs the view returned by onCreateView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        MyLog.d(TAG, "onActivityCreated")
        // Location changes reach etaCalculator through this handler.
        mapManager.currentLocationListener = LocationUpdateHandler(etaCalculator)
        // Passes on the intent data the host received, or null when the host is not a
        // RideRequestingActivity.
        rideRequestingPresenter.onActivityCreated((activity as? RideRequestingActivity)?.rideIntentData)
        setupFixedClickListeners()
        setupPlaceAutoComplete()
        checkVersionCode()
        checkTermsAndConditions()

        carTypesTabsManager.setupObservers()
        carTypesTabsManager.setupClickListeners()

        configLoader.setupObservers()
        configLoader.setupClickListeners()
        configLoader.loadConfig()

        favoritesController?.setupObservers(this)
        inMapOngoingRidesController?.onViewCreated()
        // Loads car-type tabs for the current map center at once, before any camera-idle event
        // arrives.
        carTypesTabsManager.loadTabsNow(getScreenCenterLocation())

        setupObservers()
        callCenterView.onViewCreated()


        // isRamadan() may return null. Only an explicit true keeps the Ramadan decorations; null
        // and false both hide them.
        if (PersistentGlobalStateImplementation().isRamadan() != true) {
            makeGone(
                    requireView().findViewById<ImageView>(R.id.ramadanRamadanText),
                    requireView().findViewById<ImageView>(R.id.ramadanStarsBack),
                    requireView().findViewById<ImageView>(R.id.ramadanFanoos),
                    requireView().findViewById(R.id.ramadanImsakeyaCardView))
        } else {
            // The animation plays once here and again each time the lantern image is tapped.
            RamadanController.startRamadanKareemAnimation(requireView().findViewById<ImageView>(R.id.ramadanRamadanText), requireView().findViewById<ImageView>(R.id.ramadanStarsBack))
            requireView().findViewById<ImageView>(R.id.ramadanFanoos).setOnClickListener {
                RamadanController.startRamadanKareemAnimation(requireView().findViewById<ImageView>(R.id.ramadanRamadanText), requireView().findViewById<ImageView>(R.id.ramadanStarsBack))
            }
            requireView().findViewById<TextView>(R.id.ramadanImsakeyInternetError).setOnClickListener { ramadanController.updateImsakeyaTime() }
            requireView().findViewById<LinearLayout>(R.id.ramadanImsakeyaInMap).setOnClickListener { startActivity(activity?.intentFor<ImsakeyaActivity>()) }
        }


        // Starts the first-run showcase chain. Dismissing it leads into the destination showcase.
        setupPickupUIShowcasing()

    }


    /**
     * showError is bound to the fragment's own lifecycle. dataLoading and activePromoCode are
     * bound to viewLifecycleOwner, so they stop delivering once the view is destroyed.
     */
    private fun setupObservers() {
        ridePromoViewModel?.showError?.observe(this, Observer {
            activity?.apply { toast(R.string.connection_error) }
        })
        ridePromoViewModel?.dataLoading?.observe(this.viewLifecycleOwner, ::onDataLoading)
        ridePromoViewModel?.activePromoCode?.observe(this.viewLifecycleOwner, ::onPromoCodeUpdated)
    }

    /**
     * A null code hides the promo strip. A percentage code shows the whole percent with the
     * fraction dropped (12.7 shows as 12% OFF), and an amount code shows the currency and then the
     * amount. The price is recalculated in every case, so removing a code also refreshes the fare.
     */
    private fun onPromoCodeUpdated(promoCode: GetActiveRidePromoCode.RidePromoDto?) {
        if (promoCode == null) {
            makeGone(requireView().findViewById<LinearLayout>(R.id.ridePromoLayout))
        } else {
            makeVisible(requireView().findViewById<LinearLayout>(R.id.ridePromoLayout))
            requireView().findViewById<LinearLayout>(R.id.ridePromoLayout).findViewById<TextView>(R.id.ridePromoPercentageTextView).text =
                    if (promoCode.isPercentage) "${promoCode.percentage.toInt()}% OFF"
                    else "${promoCode.currencyName} ${promoCode.amount}"
            requireView().findViewById<LinearLayout>(R.id.ridePromoLayout).findViewById<TextView>(R.id.ridePromoCodeTextView).text = promoCode.code
        }

        rideRequestingPresenter.calculatePrice()
    }


    /**
     * A null loading flag is ignored. True opens the shared progress dialog and false closes it.
     */
    private fun onDataLoading(isLoading: Boolean?) {
        isLoading?.let {
            if (it) showProgressDialog(getString(R.string.loading))
            else dismissProgressDialog()
        }
    }

    private fun checkTermsAndConditions() {
        TermsCheckerPresenter(this).checkDidAgreeToTerms()
    }

    /**
     * Reads the app's own version code. If there is no context, no package info, or the lookup
     * throws, -1 is passed on, so the version presenter always gets a value.
     */
    private fun checkVersionCode() {
        var versionCode = -1
        try {
            val pInfo = context?.packageManager?.getPackageInfo("${context?.packageName}", 0)
            versionCode = pInfo?.versionCode ?: -1

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        versionCodePresenter.checkVersionCode(versionCode)
    }

    /**
     * Both search fields open SearchPlaceActivity with the visible map bounds. The northeast
     * corner goes in as latStart/lngStart and the southwest corner as latEnd/lngEnd. If the map
     * has no bounds yet, all four extras are null.
     */
    private fun setupPlaceAutoComplete() {

        requireView().findViewById<TextView>(R.id.pickupPlaceAutoComplete).setOnClickListener {
            val mapBounds = mapManager.getMapBounds()
            val northeast = mapBounds?.northeast
            val latStart = northeast?.latitude
            val lngStart = northeast?.longitude
            val southwest = mapBounds?.southwest
            val latEnd = southwest?.latitude
            val lngEnd = southwest?.longitude
            // Started from the activity, so the result goes to the activity's onActivityResult.
            activity?.startActivityForResult<SearchPlaceActivity>(REQUEST_PICKUP_PLACE_ID,
                    "latStart" to latStart,
                    "latEnd" to latEnd,
                    "lngStart" to lngStart,
                    "lngEnd" to lngEnd)
        }

        requireView().findViewById<TextView>(R.id.destinationPlaceAutoComplete).setOnClickListener {
            val mapBounds = mapManager.getMapBounds()
            val northeast = mapBounds?.northeast
            val latStart = northeast?.latitude
            val lngStart = northeast?.longitude
            val southwest = mapBounds?.southwest
            val latEnd = southwest?.latitude
            val lngEnd = southwest?.longitude
            // A destination search, with the same bounds extras as the pickup search.
            activity?.startActivityForResult<SearchPlaceActivity>(REQUEST_DEST_PLACE_ID,
                    "latStart" to latStart,
                    "latEnd" to latEnd,
                    "lngStart" to lngStart,
                    "lngEnd" to lngEnd)
        }
    }


    /**
     * Wires the share and remove-promo buttons, which keep the same action in every state.
     */
    private fun setupFixedClickListeners() {

        requireView().findViewById<LinearLayout>(R.id.shareRideLayout).setOnClickListener {
            // The share message is built from the ride's booking key. With an empty key a failure
            // toast appears and no chooser opens.
            val rideBookingKey = rideRequestingPresenter.getRideBookingKey()
            if (rideBookingKey.isNotEmpty()) {
                val url = "http://rides.example/track/" + rideBookingKey

                // Picks the Arabic message when the device language code is ar, and the English
                // one otherwise.
                val messageToTitle = if (Locale.getDefault().language == "ar") "أحب ان اشارك مشواري معك. تابعني على"
                else "I would like to share my Car ride with you. Join me at"
                val message = messageToTitle + " " + url
                val share = Intent(Intent.ACTION_SEND)
                share.type = "text/plain"
                share.putExtra(Intent.EXTRA_SUBJECT, "Car ride")
                share.putExtra(Intent.EXTRA_TEXT, message)
                startActivity(Intent.createChooser(share, resources.getString(R.string.share_using)))
            } else {
                activity?.toast("Failed to share ride")
            }
        }

        requireView().findViewById<TextView>(R.id.removePromoButton).setOnClickListener {
            // Only informs the presenter. The promo strip changes once the activePromoCode
            // observer delivers the new value.
            rideRequestingPresenter.deactivatePromoCode()
        }

    }

    fun showCalculatingPrice() {
        Log.d("calculating", "showCalculatingPrice")
        requireView().findViewById<TextView>(R.id.rideDetailsPrice).text = getString(R.string.calculating)
    }

    fun showPriceIsMetered() {
        requireView().findViewById<TextView>(R.id.rideDetailsPrice).text = getString(R.string.metered_ride)
    }

    // -1 means the ETA is unknown
    fun updatePreETA(time: Int) {
        // The ETA text is shown in both cases; only its wording depends on whether a time is
        // known.
        requireView().findViewById<TextView>(R.id.preEtaText).makeVisible()
        if (time != -1) {
            requireView().findViewById<TextView>(R.id.preEtaText).text = getString(R.string.set_pickup_text_price, time)
        } else {
            requireView().findViewById<TextView>(R.id.preEtaText).text = getString(R.string.set_pickup_text)
        }
    }

    /**
     * Nearly every state method starts here. It closes the progress dialog and clears the map,
     * redrawing available drivers only when redrawDrivers is true. It then hides the search card,
     * every ride panel, the promo strip and the keyboard. Any view a state needs must be shown
     * after this call.
     */
    private fun hideAll(redrawDrivers: Boolean = false) {
        MyProgressDialog.dismiss()
        mapManager.clear(redrawDrivers)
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

    /**
     * The pickup and destination searches share one card, so this method and
     * showAutocompleteDestView do the same thing.
     */
    fun showAutocompletePickupView() {
        requireView().findViewById<CardView>(R.id.autocompleteCardView).visibility = View.VISIBLE
    }

    fun showAutocompleteDestView() {
        requireView().findViewById<CardView>(R.id.autocompleteCardView).visibility = View.VISIBLE
    }

    /**
     * Pickup state. It shows the car-type chooser and an emptied pickup search field, applies the
     * pickup marker and button styling, and routes the set button to POINT_LATLNG.
     */
    override fun setPickupStateUI() {
        hideAll(true)
        mapManager.setMapPadding(0, 0)
        // Relocate-button margin per state: 220 for pickup, 145 for destination and 10 for the
        // details and tracking views.
        mapManager.setRelocateButtonMargin(220)
        makeVisible(requireView().findViewById<View>(R.id.carTypesSelectionView))
        mapManager.updateRidePointsMarkers()
        requireView().findViewById<View>(R.id.destinationAutoCompleteView).visibility = View.GONE
        requireView().findViewById<View>(R.id.pickupAutoCompleteView).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.pickupPlaceAutoComplete).setText("")
        showAutocompletePickupView()
        requireView().findViewById<CardView>(R.id.bottomContainerView).visibility = View.VISIBLE
        binding.centerMarker.visibility = View.VISIBLE
        binding.addPoint.visibility = View.VISIBLE
        binding.addPoint.text = getString(R.string.set_pickup)
        val addButton = requireView().findViewById<Button>(R.id.add_point)
        addButton.setCompatibleBackground(R.drawable.pickup_button_background)
        binding.bottomView.visibility = View.VISIBLE
        binding.centerMarker.setImageResource(R.drawable.pickup_new)
        binding.addPoint.setOnClickListener {
            rideRequestingPresenter.event(RideRequestingPresenter.EVENTS.POINT_LATLNG)
        }
        // Recomputes the pre-pickup ETA from the current point on entering this state, rather than
        // waiting for the next location update.
        etaCalculator.onLocationUpdated(mapManager.currentPoint)
        carTypesTabsManager.loadTabsNow(getScreenCenterLocation())

        requireView().findViewById<TextView>(R.id.userWelcomeText).text =
            String.format(getString(R.string.user_welcome_text), GlobalFactory.getPersistentGlobalState().getPassengerData()?.name)
        // Refreshes the favorite icons and their click targets for the ride as it now stands.
        setFavoriteState()
    }



    /**
     * Destination state. The car-type chooser gives way to the chosen type, and the destination
     * field is emptied. The marker and button switch to destination styling, and openRide becomes
     * a Skip button that sends OPEN_RIDE.
     */
    override fun setDestStateUI() {
        hideAll(true)
        // Called after hideAll, so the selected car type filled in here stays visible in this
        // state.
        showSelectedCarType()
        makeGone(requireView().findViewById<View>(R.id.carTypesSelectionView))
        makeVisible(requireView().findViewById<View>(R.id.selectedCarTypeView))
        mapManager.setMapPadding(0, 0)
        mapManager.setRelocateButtonMargin(145)
        mapManager.updateRidePointsMarkers(true)
        requireView().findViewById<View>(R.id.destinationAutoCompleteView).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.pickupAutoCompleteView).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.destinationPlaceAutoComplete).setText("")
        showAutocompleteDestView()
        requireView().findViewById<CardView>(R.id.bottomContainerView).visibility = View.VISIBLE
        binding.centerMarker.visibility = View.VISIBLE
        binding.addPoint.visibility = View.VISIBLE
        binding.addPoint.text = getString(R.string.set_destination)
        val addButton = requireView().findViewById<Button>(R.id.add_point)
        addButton.setCompatibleBackground(R.drawable.dest_button_background)
        binding.bottomView.visibility = View.VISIBLE
        binding.centerMarker.setImageResource(R.drawable.dest_new)
        binding.addPoint.setOnClickListener {
            rideRequestingPresenter.event(RideRequestingPresenter.EVENTS.POINT_LATLNG)
        }
        binding.openRide.setOnClickListener { rideRequestingPresenter.event(RideRequestingPresenter.EVENTS.OPEN_RIDE) }
        binding.openRide.text = getString(R.string.skip)
        binding.openRide.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.userWelcomeText).text =
            getString(R.string.where_to_go)

        // Keep the selected car type view just above the bottom container
        val selectedCarTypeLayoutParams =
            requireView().findViewById<LinearLayout>(R.id.selectedCarTypeView).layoutParams as ConstraintLayout.LayoutParams
        // Measures the bottom container without constraints and adds 56. A container measuring 300
        // gives the selected car-type view a bottom margin of 356.
        selectedCarTypeLayoutParams.bottomMargin = getHeightOfView(requireView().findViewById(R.id.bottomContainerView)) + 56
        requireView().findViewById<LinearLayout>(R.id.selectedCarTypeView).layoutParams = selectedCarTypeLayoutParams

        setFavoriteState()
        // Also reached at the end of the pickup showcase chain; both paths use the same sequence
        // id.
        setupDestinationUIShowcasing()
    }



    /**
     * Leaves the view unchanged when the tabs manager has no entry for the selected id. Otherwise
     * it shows the Arabic or English name, chosen by device language, together with the type's
     * bitmap.
     */
    private fun showSelectedCarType(){
        val carId = rideRequestingPresenter.getSelectedCarTypeId()
        carTypesTabsManager.getSelectedCarTypePm(carId)?.let {
            makeVisible(requireView().findViewById<View>(R.id.selectedCarTypeView))
            requireView().findViewById<TextView>(R.id.selectedCarText).text =
                    if (Locale.getDefault().language == "ar") it.nameAr else it.nameEn
            requireView().findViewById<ImageView>(R.id.selectedCarIcon).setImageBitmap(it.bitmap)
        }
    }

    /**
     * Sets the background property on API 16 (JELLY_BEAN) and later, and falls back to
     * setBackgroundDrawable below that.
     */
    fun Button.setCompatibleBackground(@DrawableRes background: Int) {
        val drawable = ContextCompat.getDrawable(context, background)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.background = drawable
        } else {
            this.setBackgroundDrawable(drawable)
        }
    }

    /**
     * Returns before showing anything when the fragment has no context, so no dialog appears then.
     */
    override fun showProgressDialog(message: String) {

        MyProgressDialog.setMessageAndContext(
            message,
            context ?: return
        )

        MyProgressDialog.show()
    }

    fun dismissProgressDialog() {
        MyProgressDialog.dismiss()
    }

    /**
     * Ride-details state before the request is sent: route, addresses, price, note, ride time and
     * the request button. The layout listener is added first, so it fires on the layout pass that
     * includes the panels shown below.
     */
    override fun finalizingDetailsStateUI() {
        showSelectedCarType()
        setListenerToMoveCameraToRouteAfterViewIsPopulated()
        mapManager.setRelocateButtonMargin(10)

        // hideAll runs after showSelectedCarType has filled the car type view, which is why that
        // view is shown again further down.
        hideAll(true)
        makeVisible(requireView().findViewById<LinearLayout>(R.id.ridePriceWithDriverStatus))

        binding.bottomView.setVisibility(View.VISIBLE)
        requireView().findViewById<CardView>(R.id.locationPointsSummaryView)
            .setVisibility(View.VISIBLE)
        makeVisible(
            requireView().findViewById<LinearLayout>(R.id.ridePriceWithCancelLayout),
            requireView().findViewById<LinearLayout>(R.id.promoCodeLayout)
        )
        // hideAll hid this view after showSelectedCarType filled it, so it is made visible again
        // here.
        makeVisible(requireView().findViewById<LinearLayout>(R.id.selectedCarTypeView))
        requireView().findViewById<LinearLayout>(R.id.finalizing_details).setVisibility(View.VISIBLE)
        requireView().findViewById<View>(R.id.bottomDetailsView).setVisibility(View.VISIBLE)

        val finalizeDetailsCardParams =
            (requireView().findViewById<LinearLayout>(R.id.selectedCarTypeView).layoutParams as ConstraintLayout.LayoutParams)
        // Places the selected car-type view 56 above the measured height of the details card.
        finalizeDetailsCardParams.bottomMargin =
            getHeightOfView(requireView().findViewById<CardView>(R.id.finalizing_details_card)) + 56
        requireView().findViewById<LinearLayout>(R.id.selectedCarTypeView)
            .layoutParams = finalizeDetailsCardParams

        mapManager.updateRidePointsMarkers(true)
        mapManager.showRoute()

        updateRideNote()
        setDiscountedPrice(requireView().findViewById<TextView>(R.id.rideDetailsPrice))
        setAdditionalDetailsOnClickListeners()
        updateLocationPointsSummaryAddresses()

        requireView().findViewById<TextView>(R.id.ride_time).text =
            getTimeString()
        // Asks for a new layout pass after the text changes.
        requireView().findViewById<TextView>(R.id.ride_time).requestLayout()

        setFavoriteState()
        // Shows the note showcase, then the review-details showcase, each under its own id.
        setupRideDetailsUIShowcasing()
    }

    // Measures the view without constraints to get its height before it is laid out
    private fun getHeightOfView(contentView: View): Int {
        contentView.measure(0, 0)
        return contentView.measuredHeight
    }

    /**
     * In the presenter's address pair, first is the pickup address and second the destination
     * address.
     */
    private fun updateLocationPointsSummaryAddresses() {
        val updatedAddresses = getUpdatedAddresses()
        requireView().findViewById<CardView>(R.id.locationPointsSummaryView)
            .findViewById<TextView>(R.id.finalize_pickup)
            .text = updatedAddresses.first
        requireView().findViewById<CardView>(R.id.locationPointsSummaryView)
            .findViewById<TextView>(R.id.finalize_destination)
            .text = updatedAddresses.second
    }


    /**
     * Waits for the next global layout of rootBottomRideView, so its height includes the newly
     * shown panels. The listener removes itself first, so it runs only once. It then fits the
     * route, padding by the bottom panel's height and by the top address view's height plus 16.
     */
    private fun setListenerToMoveCameraToRouteAfterViewIsPopulated() {
        requireView().findViewById<LinearLayout>(R.id.rootBottomRideView).viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    @Suppress("DEPRECATION")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        requireView().findViewById<LinearLayout>(R.id.rootBottomRideView)
                            .viewTreeObserver.removeOnGlobalLayoutListener(this)
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.rootBottomRideView)
                            .viewTreeObserver.removeGlobalOnLayoutListener(this)
                    }
                    mapManager.moveCameraToRoute(
                        requireView().findViewById<LinearLayout>(R.id.rootBottomRideView).height,
                        requireView().findViewById<LinearLayout>(R.id.finalizedDeatilsAddressTopView).height + 16
                    )
                }
            })
    }


    /**
     * Reads the current ride, or an empty RideDetails if there is none. Each favorite icon is set
     * by whether its point's LatLng equals a stored favorite. The click listeners capture this
     * ride snapshot, so a later point change is seen only after the next call, such as the one
     * from onMapIdle.
     */
    private fun setFavoriteState() {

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
        // Ride-view icons act on the ride's stored points. The FromGeocode icons act on the
        // current map center with an empty address.
        requireView().findViewById<ImageView>(R.id.addPlaceToFavorite)
            .setOnClickListener { onAddPickupToFavoritesClicked(ride.pickupPoint) }
        requireView().findViewById<ImageView>(R.id.addPickupToFavoriteFromGeocode)
            .setOnClickListener {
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


    /**
     * Toggles on the cached flag. When the pickup is not a favorite, it saves the point; the
     * callback records the saved address as the verified pickup, fills the pickup field with the
     * display name and refreshes the summary. Otherwise it deletes the point by coordinates. The
     * flag flips only inside these callbacks, so a save that never calls back leaves it as it was.
     */
    private fun onAddPickupToFavoritesClicked(point: RideDetails.SelectedPoint) {
        if (!isPickupFavoriteSelected) {
            favoritesController?.addPointToFavorite(point) { savedPoint ->
                rideRequestingInteractor.onPickupAddressVerified(savedPoint.pointAddress)
                requireView().findViewById<ImageView>(R.id.addPlaceToFavorite)
                    .setImageResource(R.drawable.ic_favorite_selected)
                requireView().findViewById<ImageView>(R.id.addPickupToFavoriteFromGeocode)
                    .setImageResource(R.drawable.ic_favorite_selected)
                requireView().findViewById<TextView>(R.id.pickupPlaceAutoComplete)
                    ?.text = savedPoint.displayName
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

    /**
     * The same toggle as the pickup handler, applied to the destination icons, the destination
     * field and the verified destination address.
     */
    private fun onAddDestToFavoritesClicked(point: RideDetails.SelectedPoint) {
        if (!isDestFavoriteSelected) {
            favoritesController?.addPointToFavorite(point) { savedPoint ->
                rideRequestingInteractor.onDestAddressVerified(savedPoint.pointAddress)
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

    /**
     * Deletes by latitude and longitude. A point without a LatLng deletes nothing, and onDeleted
     * is then not called.
     */
    private fun removePointFromFavorite(point: RideDetails.SelectedPoint, onDeleted: () -> Unit) {
        point.pointLatLng?.let {
            favoritesController?.deleteFavoritePoints(
                it.latitude,
                it.longitude,
                onDeleted
            )
        }
    }

    /**
     * True when any stored favorite has a LatLng equal to the point's. The comparison uses plain
     * equality, so a point a tiny distance away does not match.
     */
    private fun isPointFavorite(point: RideDetails.SelectedPoint): Boolean {
        return GlobalFactory.getPersistentGlobalState()
                .favorites
                .filter { it.pointLatLng == point.pointLatLng }
                .isNotEmpty()
    }


    /**
     * A null price shows the calculating label. Otherwise the price is destructured into base fare
     * and discount. With a positive discount the text shows the full fare followed by the
     * discounted one: a base of 80 with a discount of 20 gives a full fare of 100. Without a
     * discount only the base fare and the currency are shown.
     */
    private fun setDiscountedPrice(calculatePriceTextView: TextView) {
        Log.d("calculating", "setDiscountedPrice")
        val price = rideRequestingPresenter.getPrice()
        if (price == null) {
            calculatePriceTextView.text = getString(R.string.calculating)
            return
        }
        val (baseFare, discount) = price
        if (discount > 0){
            val fullValue = baseFare + discount
            val str = getString(R.string.discounted_price_sdg, fullValue,baseFare,price.currencyName)

            // The SPANNABLE buffer type lets the text be cast to Spannable on the next line.
            calculatePriceTextView.setText(str.numbersToEnglish(), TextView.BufferType.SPANNABLE)
            // Strike through the undiscounted price at the start of the text
            (calculatePriceTextView.text as Spannable).setSpan(StrikethroughSpan(), 0, fullValue.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return
        }


        calculatePriceTextView.text = getString(R.string.price_sdg, baseFare, price.currencyName).numbersToEnglish()
    }

    /**
     * Open-ride counterpart of finalizingDetailsStateUI, with the same addresses, note, time and
     * request controls. The price line shows the metered label instead of an amount, and the
     * selected car type view stays hidden after hideAll.
     */
    override fun openRideFinalizingDetails() {
        setListenerToMoveCameraToRouteAfterViewIsPopulated()


        hideAll(redrawDrivers = true)
        mapManager.setRelocateButtonMargin(10)
        mapManager.updateRidePointsMarkers()
        requireView().findViewById<View>(R.id.bottomDetailsView).visibility = View.VISIBLE



        requireView().findViewById<LinearLayout>(R.id.ridePriceWithCancelLayout)
                .makeVisible(requireView().findViewById<LinearLayout>(R.id.promoCodeLayout))

        requireView().findViewById<CardView>(R.id.locationPointsSummaryView).visibility = View.VISIBLE

        requireView().findViewById<LinearLayout>(R.id.finalizing_details).visibility = View.VISIBLE
        updateLocationPointsSummaryAddresses()
        requireView().findViewById<TextView>(R.id.rideDetailsPrice).text = getString(R.string.metered_ride)
        updateRideNote()
        requireView().findViewById<TextView>(R.id.ride_time).text = getTimeString()


        requireView().findViewById<TextView>(R.id.ride_time).requestLayout()
        setAdditionalDetailsOnClickListeners()
    }

    /**
     * Wires the detail rows. Time opens the presenter's time change, notes opens the note editor
     * path, promo goes to onPromoButtonClicked, and request sends REQUEST_RIDE. Setting the
     * listeners again on each state entry replaces the old ones instead of stacking them.
     */
    private fun setAdditionalDetailsOnClickListeners() {
        requireView().findViewById<LinearLayout>(R.id.change_time).setOnClickListener { rideRequestingPresenter.changeRideTime() }
        requireView().findViewById<LinearLayout>(R.id.finalizing_details).findViewById<LinearLayout>(R.id.notes)
                .setOnClickListener { rideRequestingPresenter.showNotes() }
        requireView().findViewById<LinearLayout>(R.id.rootBottomRideView).findViewById<LinearLayout>(R.id.promoCodeLayout)
                .setOnClickListener { rideRequestingPresenter.onPromoButtonClicked() }
        requireView().findViewById<LinearLayout>(R.id.finalizing_details).findViewById<Button>(R.id.request_ride)
                .setOnClickListener {
                    rideRequestingPresenter.event(RideRequestingPresenter.EVENTS.REQUEST_RIDE)
                }
    }

    override fun showTimePicker() {

        // Shows nothing when the fragment has no activity; the alert body comes from
        // TimePickerAlertBuilder.
        activity?.alert(getString(R.string.time_selection_message), null, TimePickerAlertBuilder(this))?.show()
    }


    /**
     * Builds the chosen moment in a fixed time zone, with seconds set to 0, and stores it on the
     * presenter as epoch milliseconds in text form.
     */
    override fun updateRideTime() {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("Africa/Nouakchott"))
        calendar.set(timeSelector.getYear(), timeSelector.getMonth(), timeSelector.getDay(), timeSelector.getHour(), timeSelector.getMinute(), 0)
        // setRideTime must run before getTimeString, because getTimeString reads the time back
        // from the presenter and not from its argument.
        rideRequestingPresenter.setRideTime(calendar.timeInMillis.toString())

        requireView().findViewById<TextView>(R.id.ride_time)
                .text = getTimeString(calendar.time)
        requireView().findViewById<TextView>(R.id.ride_time).requestLayout()
        // Prices can depend on the ride time, so the price is recalculated after each change.
        rideRequestingPresenter.calculatePrice()
    }

    /**
     * Reads the presenter's ride time. The literal now shows the change-time label; any other
     * value is parsed as epoch milliseconds and formatted in the default date-time style, in the
     * same fixed zone updateRideTime uses.
     */
    fun getTimeString(nullableTime: Date? = null): String {
        val time = rideRequestingPresenter.getRideTime()
        return if (time != "now") {
            val dateTimeFormatter = DateFormat.getDateTimeInstance()
            dateTimeFormatter.timeZone = TimeZone.getTimeZone("Africa/Nouakchott")
            dateTimeFormatter.format(Date(time.toLong()))

        } else getString(R.string.change_time)
    }


    override fun showPromoCodeView() {
        promoCodeViewDialog.showPromoCodeDialog()
    }


    /**
     * The editor starts empty when the note row shows the placeholder, and with the current note
     * otherwise, so the placeholder is never edited as if it were a note.
     */
    override fun showNoteEditor() {
        val initMessage = when (requireView().findViewById<LinearLayout>(R.id.finalizing_details)
                .findViewById<TextView>(R.id.notesTextView).text) {
            getString(R.string.note_placeholder) -> ""
            else -> requireView().findViewById<TextView>(R.id.notesTextView).text
        }
        // Returns without opening the editor when the fragment is detached.
        val context = context ?: return
        context.alert(context.getString(R.string.note_placeholder), null, NoteEditorBuilder(context, this, context, initMessage)).show()
    }


    /**
     * A null or empty note shows the placeholder, which showNoteEditor then recognises.
     */
    override fun updateRideNote() {
        requireView().findViewById<LinearLayout>(R.id.finalizing_details)
                .findViewById<TextView>(R.id.notesTextView).text = rideRequestingPresenter.getRideNotes()?.takeUnless { it.isEmpty() }
                ?: getString(R.string.note_placeholder)

    }

    override fun validatingDetailsUI() {
        MyLog.d(TAG, "Validating Details")
    }

    /**
     * Keeps the route and details visible while the request is in flight, and refreshes the price.
     */
    override fun requestingRide() {
        MyLog.d(TAG, "Requesting Ride")
        mapManager.updateRidePointsMarkers()
        mapManager.showRoute()
        requireView().findViewById<LinearLayout>(R.id.finalizing_details).visibility = View.VISIBLE
        val calculatePriceTextView = requireView().findViewById<TextView>(R.id.rideDetailsPrice)
        setDiscountedPrice(calculatePriceTextView)
    }

    override fun requestingOpenRide() {
        mapManager.updateRidePointsMarkers()
        mapManager.showRoute()

        requireView().findViewById<LinearLayout>(R.id.finalizing_details).visibility = View.VISIBLE
    }


    /**
     * Closes any progress dialog and asks the user for an address. Of the four callbacks, the
     * first and third store a verified pickup or destination address and send ADDRESS_ADDED. The
     * second and fourth send BACK.
     */
    override fun inquireUserAboutAddress() {
        MyProgressDialog.dismiss()
        pointAddressManager.inquireAboutAddress({ address ->
            rideRequestingInteractor.onPickupAddressVerified(address)
            rideRequestingPresenter.event(RideRequestingPresenter.EVENTS.ADDRESS_ADDED)
        }, {
            rideRequestingPresenter.event(RideRequestingPresenter.EVENTS.BACK)

        }, { address ->
            rideRequestingInteractor.onDestAddressVerified(address)
            rideRequestingPresenter.event(RideRequestingPresenter.EVENTS.ADDRESS_ADDED)
        }, {
            rideRequestingPresenter.event(RideRequestingPresenter.EVENTS.BACK)
        })

    }

    override fun invalidTime() {
        MyLog.d(TAG, "Invalid time Action")
        MyProgressDialog.dismiss()
        // Shown even when the fragment is detached, since Toast is given the possibly null context
        // directly.
        Toast.makeText(context, getString(R.string.invalid_ride_time), Toast.LENGTH_SHORT).show()
    }

    override fun requestedRideSuccessfully() {
        MyLog.d(TAG, "REQUESTED_RIDE_SUCCESSFULLY")
        rideRequestingPresenter.event(RideRequestingPresenter.EVENTS.REQUESTED_RIDE_SUCCESSFULLY)

    }

    /**
     * Waiting state after a request: the waiting panel, booking key, route and price. The top
     * cancel button asks for fees with the reason optional and not counted as after acceptance.
     * The pickup is then added to the history.
     */
    override fun waitForDriver() {
        hideAll()
        requireView().findViewById<View>(R.id.bottomDetailsView).makeVisible(




                requireView().findViewById<View>(R.id.waitingForDriverInclude),
                requireView().findViewById<LinearLayout>(R.id.cancelRideTopButton))
        requireView().findViewById<View>(R.id.bottom_view).makeGone()
        requireView().findViewById<TextView>(R.id.rideBookingKey).text = rideRequestingPresenter.getRideBookingKey()


        mapManager.updateRidePointsMarkers()
        mapManager.showRoute()

        val calculatePriceTextView = requireView().findViewById<TextView>(R.id.rideDetailsPrice)
        setDiscountedPrice(calculatePriceTextView)

        requireView().findViewById<LinearLayout>(R.id.cancelRideTopButton).setOnClickListener { onCancelRideCalled(false, false) }
        addPointToHistory()

    }

    /**
     * Leaves the history unchanged when there is no current ride.
     */
    private fun addPointToHistory() {
        val persistentGlobalState = GlobalFactory.getPersistentGlobalState()
        val currentRide = persistentGlobalState.currentRide
        currentRide?.let { rideCreationDto ->

            val pickupPoint = rideCreationDto.pickupPoint

            // Move the pickup point to the front and keep at most five points
            persistentGlobalState.previousPoints
                    .run {
                        // Removes every earlier entry that PickupPointMatcher matches, so the
                        // pickup ends up in the list once.
                        removeAll(PickupPointMatcher(pickupPoint))
                        add(0, pickupPoint)
                        // Keeps indices 0 through min(4, lastIndex). A list of 7 after insertion
                        // keeps 5 and a list of 2 keeps both; the list is never empty here because
                        // a point was just added.
                        slice(0..min(4, lastIndex)).toTypedArray().run {
                            persistentGlobalState.previousPoints = ArrayList(this.asList())
                        }
                    }

        }
    }

    override fun waitForDriverOpen() {
        // offerOpenRideDestination must come after waitForDriver, because waitForDriver's hideAll
        // hides openRide.
        waitForDriver()
        offerOpenRideDestination()
    }

    /**
     * While an open ride is requested or under way, openRide offers to set its destination: the
     * button hands over between pickDest and addDest.
     */
    private fun offerOpenRideDestination() {
        binding.openRide.setOnClickListener(pickDest)
        binding.openRide.text = getString(R.string.select_destination)
        binding.openRide.visibility = View.VISIBLE
    }

    /**
     * Stores the driver data before the presenter handles DRIVER_DATA. The result of getDriverData
     * is not used here.
     */
    override fun onDriverAccepted(driverData: DriverDto) {
        this.driver = driverData
        rideRequestingPresenter.event(RideRequestingPresenter.EVENTS.DRIVER_DATA)
        rideRequestingPresenter.getDriverData()
    }




    override fun startTrackingRide() {

        // Accepted status, with the cancel button hidden and the reason optional.
        populateDriverInfoView(RideDetails.DriverStatuses.accepted, false, false)

    }

    /**
     * Tracking view shared by every in-ride state. It reloads the driver, fills name, phone,
     * vehicle, plate and photo, and wires the cancel and call buttons. Cancelling counts as after
     * acceptance for accepted, onTheWay and arrivedAtPickup. The driver location is polled only
     * for onTheWay and arrivedAtPickup; any other status cancels a running poll.
     */
    fun populateDriverInfoView(driverStatusEnum: RideDetails.DriverStatuses, showCancelButton: Boolean = true, isCancellingReasonMandatory: Boolean = true) {
        hideAll()
        // These synthetic view properties resolve against the fragment's inflated view.
        makeVisible(bottomDetailsView, ridePriceWithCancelLayout, shareRideLayout, ridePriceWithDriverStatus)

        makeGone(binding.bottomView)

        mapManager.updateRidePointsMarkers()
        //add polyline between two parties
        mapManager.showRoute()


        // Replaces the driver set in onDriverAccepted with the presenter's current copy.
        driver = rideRequestingPresenter.getDriverData()

        setDiscountedPrice(rideDetailsPrice)
        mapManager.moveCameraToDriverLocation(driverStatusEnum, rootBottomRideView.height, 0)

        rideBookingKey.text = rideRequestingPresenter.getRideBookingKey()
        ride_driver_status.text = driverStatusEnum.uiName
        driver_status_view.visibility = View.VISIBLE

        driverDetailsLayout.visibility = View.VISIBLE
        // Trims the name and removes line breaks, so a name sent as two lines shows on one.
        driverDetailsLayout.driver_name.text = driver?.name?.trim()?.replace(Regex("[\n\r]"), "")
        driverDetailsLayout.driver_phone.text = driver?.phone
        driverDetailsLayout.driver_car.text = driver?.vehicle

        populateDriverPlate(driver?.plate ?: "")
        // Falls back to the placeholder image when the driver has no image URL or an empty one.
        if (!driver?.driverImageUrl.isNullOrEmpty())
            Picasso.with(driverDetailsLayout.context)
                    .load(driver?.driverImageUrl)
                    .placeholder(R.drawable.driver_placeholder)
                    .into(driverDetailsLayout.findViewById<CircleImageView>(R.id.driverImage))
        else {
            driverDetailsLayout.findViewById<CircleImageView>(R.id.driverImage).driverImage.setImageDrawable(ContextCompat.getDrawable(driverDetailsLayout.context, R.drawable.driver_placeholder))
        }

        setUpCancelAndCallDriverOnClickListeners(showCancelButton, isCancellingReasonMandatory,
                driverStatusEnum in listOf(RideDetails.DriverStatuses.accepted, RideDetails.DriverStatuses.onTheWay, RideDetails.DriverStatuses.arrivedAtPickup))

        if (driverStatusEnum == RideDetails.DriverStatuses.onTheWay || driverStatusEnum == RideDetails.DriverStatuses.arrivedAtPickup) {
            startPollingDriverLocation()
        } else driverLocationTimer?.cancel()
        rightPriceAndDriverStatusView()
    }

    /**
     * Replaces the price/status view's layout params: wrap content, weight 1, centered, with a
     * bottom margin of -72 pixels so it overlaps the view below.
     */
    private fun rightPriceAndDriverStatusView() {
        val infoViewLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        infoViewLayoutParams.weight = 1f
        infoViewLayoutParams.gravity = Gravity.CENTER
        infoViewLayoutParams.setMargins(0, 0, 0, -72)
        ridePriceWithDriverStatus.layoutParams = infoViewLayoutParams
    }

    // Polls the driver's last known location every 5 seconds
    private fun startPollingDriverLocation() {
        // Cancels any running poll first, so only one timer is active. The task starts at once and
        // repeats every 5000 ms on the Timer's own thread, not on the main thread.
        driverLocationTimer?.cancel()
        driverLocationTimer = Timer()
        driverLocationTimer?.schedule(object : TimerTask() {
            override fun run() {
                rideRequestingPresenter.getLastKnownDriverLocation()
            }
        }, 0, 5000)
    }

    /**
     * An absent plate arrives here as an empty string.
     */
    fun populateDriverPlate(plate: String) {
        driverPlateNumbersEnglish.text = plate
    }

    override fun startTrackingOpenRide() {
        // The cancel button is shown and the reason optional. The destination offer comes after
        // populateDriverInfoView so that its hideAll does not hide openRide.
        populateDriverInfoView(RideDetails.DriverStatuses.accepted, isCancellingReasonMandatory = false)
        offerOpenRideDestination()
    }

    override fun unCompletableRide(getDriverStatus: KFunction<RideDetails.DriverStatuses>) {
        // The status supplier is cast to a no-argument function and called once. A reason is
        // mandatory for cancelling in this state.
        populateDriverInfoView((getDriverStatus as () -> RideDetails.DriverStatuses)(), isCancellingReasonMandatory = true)
    }

    override fun unCompletableOpenRide(getDriverStatus: KFunction<RideDetails.DriverStatuses>) {
        populateDriverInfoView((getDriverStatus as () -> RideDetails.DriverStatuses)(), isCancellingReasonMandatory = true)
        offerOpenRideDestination()
    }

    override fun rideCompleted() {
        showRideCompletedDialog()
    }
    override fun rideCompletable(getDriverStatus: KFunction<RideDetails.DriverStatuses>) {
        // false hides the cancel button; the reason flag keeps its default of true.
        populateDriverInfoView((getDriverStatus as () -> RideDetails.DriverStatuses)(), false)
    }

    override fun openRideCompleted() {
        showRideCompletedDialog()
    }

    override fun openRideCompletable(getDriverStatus: KFunction<RideDetails.DriverStatuses>) {
        populateDriverInfoView((getDriverStatus as () -> RideDetails.DriverStatuses)(), false)
        offerOpenRideDestination()
    }

    /**
     * The cancel button's visibility follows showCancelButton, but its listener is set either way.
     */
    private fun setUpCancelAndCallDriverOnClickListeners(showCancelButton: Boolean, isMandatory: Boolean, isAfterAcceptance: Boolean) {
        if (showCancelButton)
            makeVisible(cancelRideTopButton)
        else makeGone(cancelRideTopButton)

        cancelRideTopButton.setOnClickListener {
            onCancelRideCalled(isMandatory, isAfterAcceptance)
        }

        callDriverLayout.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            // Dials the phone of the driver field as it is at tap time; the !! requires driver to
            // be set by then.
            intent.data = Uri.parse("tel:${driver!!.phone}")
            startActivity(intent)
        }
    }

    /**
     * Rating state after the ride. It fills both the details price and the actual fare, the
     * driver's name and photo, and a thank-you line with the passenger's name. It wires the five
     * emoji buttons, the two reason groups and the submit action. Call-center accounts also see
     * two extra reasons.
     */
    fun showRideCompletedDialog() {
        hideAll()
        setDiscountedPrice(requireView().findViewById(R.id.rideDetailsPrice));
        setDiscountedPrice(requireView().findViewById(R.id.actual_fare));
        driver = rideRequestingPresenter.getDriverData()
        val rideCompletedView = binding.rideCompleted

        if(rideRequestingPresenter.isCallCenterAccount()) {
            rideCompletedView.findViewById<TextView>(R.id.special_account_reason_1).visibility = View.VISIBLE
            rideCompletedView.findViewById<TextView>(R.id.special_account_reason_2).visibility = View.VISIBLE
        }
        rideCompletedView.visibility = View.VISIBLE
        val driverNameTextView = rideCompletedView.findViewById<TextView>(R.id.driver_name)
        driverNameTextView.text = driver?.name?.trim()?.replace(Regex("[\n\r]"), "")
        val driverImageUrl = driver?.driverImageUrl
        if (!driverImageUrl.isNullOrEmpty()) {
            Picasso.with(rideCompletedView.context).load(driver?.driverImageUrl)
                    .placeholder(R.drawable.driver_placeholder)
                    .into(rideCompletedView.findViewById<CircleImageView>(R.id.driver_image));
        } else {
            rideCompletedView.findViewById<CircleImageView>(R.id.driver_image).setImageDrawable(ContextCompat.getDrawable(rideCompletedView.context, R.drawable.driver_placeholder))
        }


        val arrivedSafelyTextView = rideCompletedView.findViewById<TextView>(R.id.arrived_safely)
        arrivedSafelyTextView.setOnClickListener(
                ArrivedSafelyListener(rideCompletedView, this))


        val thankyouTextView = rideCompletedView.findViewById<TextView>(R.id.thankYouUser)
        thankyouTextView.text = String.format(rideCompletedView.context.getString(R.string.thank_you_user), GlobalFactory.getPersistentGlobalState().getPassengerData()?.getName())


        rideCompletedView.findViewById<ImageView>(R.id.very_happy).setOnClickListener(VeryHappyListener(rideCompletedView, this))

        rideCompletedView.findViewById<ImageView>(R.id.happy).setOnClickListener(HappyListener(rideCompletedView, this))

        rideCompletedView.findViewById<ImageView>(R.id.normal).setOnClickListener(NormalListener(rideCompletedView, this))

        rideCompletedView.findViewById<ImageView>(R.id.sad).setOnClickListener(SadListener(rideCompletedView, this))

        rideCompletedView.findViewById<ImageView>(R.id.angry).setOnClickListener(AngryListener(rideCompletedView, this))

        // Each group gets a listener with itself first and the other group second, so each
        // listener knows which group it belongs to.
        rideCompletedView.findViewById<RadioGroup>(R.id.firstRadioGroup).setOnCheckedChangeListener(onCheckedChangeListener(rideCompletedView.findViewById(R.id.firstRadioGroup), rideCompletedView.findViewById(R.id.secondRadioGroup)))
        rideCompletedView.findViewById<RadioGroup>(R.id.secondRadioGroup).setOnCheckedChangeListener(onCheckedChangeListener(rideCompletedView.findViewById(R.id.secondRadioGroup), rideCompletedView.findViewById(R.id.firstRadioGroup)))

    }

    // The two reason groups act as one: a check in one group clears the other
    private fun onCheckedChangeListener(firstRadioGroup: RadioGroup, secondRadioGroup: RadioGroup) = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        val id = firstRadioGroup.checkedRadioButtonId
        // firstRadioGroup here is the group that owns this listener. A checked button's text
        // becomes selectedReason. Only the other-reason button reveals the review box; any other
        // choice hides and empties it.
        if (id != -1) {
            val rideCompletedView = binding.rideCompleted
            val checkedRadioButton: RadioButton = rideCompletedView.findViewById(id)
            selectedReason = checkedRadioButton.text?.toString()
            if (id == R.id.otherRadioButton) {
                rideCompletedView.findViewById<EditText>(R.id.review).visibility = View.VISIBLE
            } else {
                rideCompletedView.findViewById<EditText>(R.id.review).visibility = View.GONE
                rideCompletedView.findViewById<EditText>(R.id.review).setText("")
            }
        }
        // When both groups now hold a check, the other group is cleared, so at most one reason is
        // checked across the two.
        if (group.checkedRadioButtonId > 0 && secondRadioGroup.checkedRadioButtonId > 0)
            clearRadioButton(firstRadioGroup, secondRadioGroup)
    }

    /**
     * Detaches the other group's listener while clearing it, because clearCheck fires the change
     * listener and would run this logic again. The listener is then put back with that group as
     * its owner.
     */
    private fun clearRadioButton(firstRadioGroup: RadioGroup, secondRadioGroup: RadioGroup) {
        secondRadioGroup.setOnCheckedChangeListener(null)
        secondRadioGroup.clearCheck()
        secondRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener(secondRadioGroup, firstRadioGroup))
    }

    /**
     * Every emoji listener calls this before selecting its own view, so exactly one emoji is
     * selected after a tap.
     */
    internal fun deactivateAllEmojies() {
        binding.rideCompleted.apply {
            findViewById<ImageView>(R.id.very_happy).isSelected = false
            findViewById<ImageView>(R.id.happy).isSelected = false
            findViewById<ImageView>(R.id.normal).isSelected = false
            findViewById<ImageView>(R.id.sad).isSelected = false
            findViewById<ImageView>(R.id.angry).isSelected = false
        }
    }

    /**
     * Clearing both groups fires their listeners, but with no checked id those listeners change
     * nothing. selectedReason is reset after that.
     */
    internal fun clearSelectedReason() {
        binding.rideCompleted.apply {
            findViewById<RadioGroup>(R.id.firstRadioGroup).clearCheck()
            findViewById<RadioGroup>(R.id.secondRadioGroup).clearCheck()
        }
        selectedReason = null
    }

    /**
     * Receipt state: both prices, pickup and destination from the presenter's last addresses,
     * distance, duration, booking key and driver details. Done sends CLEAR_RIDE.
     */
    override fun showRideReceipt() {
        hideAll();
        setDiscountedPrice(requireView().findViewById(R.id.rideDetailsPrice));
        setDiscountedPrice(requireView().findViewById(R.id.receipt_actual_fare));
        driver = rideRequestingPresenter.getDriverData()

        val updatedAddresses = getUpdatedAddresses()
        requireView().findViewById<TextView>(R.id.receipt_finalize_pickup).setText(updatedAddresses.first)
        requireView().findViewById<TextView>(R.id.receipt_finalize_destination).setText(updatedAddresses.second)
        // Distance and duration are shown through toString, with no units or rounding added.
        requireView().findViewById<TextView>(R.id.rideDistance).setText(rideRequestingPresenter.getRideDistance().toString())
        requireView().findViewById<TextView>(R.id.rideDuration).setText(rideRequestingPresenter.getRideDuration().toString())
        requireView().findViewById<TextView>(R.id.receipt_bookingKey).setText(rideRequestingPresenter.getRideBookingKey())

        val rideReceiptView = requireView().findViewById<View>(R.id.ride_receipt)
        rideReceiptView.visibility = View.VISIBLE;
        val driverNameTextView = rideReceiptView.findViewById<TextView>(R.id.receipt_driver_name)
        driverNameTextView.text = driver?.name?.trim()?.replace(Regex("[\n\r]"), "")
        val driverImageUrl = driver?.driverImageUrl
        if (!driverImageUrl.isNullOrEmpty()) {
            Picasso.with(rideReceiptView.context).load(driver?.driverImageUrl)
                    .placeholder(R.drawable.driver_placeholder)
                    .into(rideReceiptView.findViewById<CircleImageView>(R.id.receipt_driver_image));
        } else {
            rideReceiptView.findViewById<CircleImageView>(R.id.receipt_driver_image).setImageDrawable(ContextCompat.getDrawable(rideReceiptView.context, R.drawable.driver_placeholder))
        }
        requireView().findViewById<Button>(R.id.receipt_doneButton).setOnClickListener {
            rideRequestingPresenter.event(RideRequestingPresenter.EVENTS.CLEAR_RIDE)
        }
    }
    /**
     * Submits the rating when the user confirms arrival. It reads the emoji and reason state
     * straight from the completed-ride view.
     */
    class ArrivedSafelyListener(private val rideCompletedView: View, private val fragment: RideRequestingFragment) : View.OnClickListener {
        /** 1 (angry) to 5 (very happy) for the selected emoji, 0 with none selected. */
        private fun emojiRating() = listOf(R.id.angry, R.id.sad, R.id.normal, R.id.happy, R.id.very_happy)
                .indexOfFirst { rideCompletedView.findViewById<ImageView>(it).isSelected } + 1f

        /**
         * Very happy or happy sends Good, and normal sends Normal. Sad or angry needs a reason,
         * taken from a typed other-review, then selectedReason, then the review text. If all are
         * empty, a call-center account can fall back on a special reason; otherwise a select-issue
         * toast appears. With no emoji, only a call-center special reason sends a rating, scored
         * 0.
         */
        override fun onClick(v: View?) {
            if(rideCompletedView.findViewById<ImageView>(R.id.very_happy).isSelected ||
                    rideCompletedView.findViewById<ImageView>(R.id.happy).isSelected){
                fragment.rideRequestingPresenter.sendRating(emojiRating(), "Good")
            }
            else if(rideCompletedView.findViewById<ImageView>(R.id.normal).isSelected){
                fragment.rideRequestingPresenter.sendRating(emojiRating(), "Normal")
            }
            else if(rideCompletedView.findViewById<ImageView>(R.id.sad).isSelected ||
                    rideCompletedView.findViewById<ImageView>(R.id.angry).isSelected){
                val feedback: String
                // With "other" checked, a typed review replaces the label as the reason.
                val review = rideCompletedView.findViewById<EditText>(R.id.review).text.toString()
                // Only the second group's other button counts here, and an empty review leaves
                // selectedReason as it was.
                if (rideCompletedView.findViewById<RadioGroup>(R.id.secondRadioGroup).checkedRadioButtonId == R.id.otherRadioButton && review != "")
                    fragment.selectedReason = review
                if (fragment.selectedReason != null) {
                    feedback = fragment.selectedReason!!
                } else {
                    feedback = rideCompletedView.findViewById<EditText>(R.id.review).text.toString()
                    if (feedback.isEmpty()) {
                        if(fragment.rideRequestingPresenter.isCallCenterAccount() &&
                                (rideCompletedView.findViewById<RadioButton>(R.id.special_account_reason_1).isChecked() ||
                                        rideCompletedView.findViewById<RadioButton>(R.id.special_account_reason_2).isChecked())){
                            fragment.rideRequestingPresenter.sendRating(emojiRating(), if(rideCompletedView.findViewById<RadioButton>(R.id.special_account_reason_1).isChecked()) "Special_Account_Reason_1" else "Special_Account_Reason_2")
                            return
                        }
                        Toast.makeText(rideCompletedView.context, R.string.select_issue, Toast.LENGTH_LONG).show()
                        return
                    }
                }
                fragment.rideRequestingPresenter.sendRating(emojiRating(), feedback)
            } else {
                if(fragment.rideRequestingPresenter.isCallCenterAccount() &&
                        (rideCompletedView.findViewById<RadioButton>(R.id.special_account_reason_1).isChecked() ||
                                rideCompletedView.findViewById<RadioButton>(R.id.special_account_reason_2).isChecked())){
                    val feedback: String
                    feedback = if(rideCompletedView.findViewById<RadioButton>(R.id.special_account_reason_1).isChecked()) "Special_Account_Reason_1" else "Special_Account_Reason_2"
                    fragment.rideRequestingPresenter.sendRating(emojiRating(), feedback)
                    return
                }
                Toast.makeText(rideCompletedView.context, R.string.select_emoji, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Each emoji listener follows one pattern. It clears all emoji selection and the chosen
     * reason, hides and empties the review box, sets this mood's thank-you text, and then selects
     * the tapped view. The three positive moods hide the reason layout.
     */
    class VeryHappyListener(private val rideCompletedView: View, private val fragment: RideRequestingFragment):View.OnClickListener{
        override fun onClick(v: View?) {
            fragment.deactivateAllEmojies()
            if (rideCompletedView.findViewById<FrameLayout>(R.id.reasonSelectionLayout).visibility != View.GONE) {
                rideCompletedView.findViewById<FrameLayout>(R.id.reasonSelectionLayout).visibility = View.GONE
            }
            fragment.clearSelectedReason()
            rideCompletedView.findViewById<EditText>(R.id.review).visibility = View.GONE
            rideCompletedView.findViewById<EditText>(R.id.review).setText("")
            // The thank-you string is parsed as HTML, so markup in the resource is rendered.
            rideCompletedView.findViewById<TextView>(R.id.arrived_safely).text = Html.fromHtml(rideCompletedView.context.getString(R.string.very_happy_thank_you_user_message, GlobalFactory.getPersistentGlobalState().getPassengerData()?.getName()))
            v?.isSelected = true
        }
    }
    /**
     * Same steps as VeryHappyListener, with its own thank-you message.
     */
    class HappyListener(private val rideCompletedView: View, private val fragment: RideRequestingFragment):View.OnClickListener{
        override fun onClick(v: View?) {
            fragment.deactivateAllEmojies()
            if (rideCompletedView.findViewById<FrameLayout>(R.id.reasonSelectionLayout).visibility != View.GONE) {
                rideCompletedView.findViewById<FrameLayout>(R.id.reasonSelectionLayout).visibility = View.GONE
            }
            fragment.clearSelectedReason()
            rideCompletedView.findViewById<EditText>(R.id.review).visibility = View.GONE
            rideCompletedView.findViewById<EditText>(R.id.review).setText("")
            rideCompletedView.findViewById<TextView>(R.id.arrived_safely).text = Html.fromHtml(rideCompletedView.context.getString(R.string.happy_thank_you_user_message, GlobalFactory.getPersistentGlobalState().getPassengerData()?.getName()))
            v?.isSelected = true
        }
    }
    /**
     * Same steps as VeryHappyListener; a normal rating also hides the reason layout.
     */
    class NormalListener(private val rideCompletedView: View, private val fragment: RideRequestingFragment):View.OnClickListener{
        override fun onClick(v: View?) {
            fragment.deactivateAllEmojies()
            if (rideCompletedView.findViewById<FrameLayout>(R.id.reasonSelectionLayout).visibility != View.GONE) {
                rideCompletedView.findViewById<FrameLayout>(R.id.reasonSelectionLayout).visibility = View.GONE
            }
            fragment.clearSelectedReason()
            rideCompletedView.findViewById<EditText>(R.id.review).visibility = View.GONE
            rideCompletedView.findViewById<EditText>(R.id.review).setText("")
            rideCompletedView.findViewById<TextView>(R.id.arrived_safely).text = Html.fromHtml(rideCompletedView.context.getString(R.string.normal_thank_you_user_message, GlobalFactory.getPersistentGlobalState().getPassengerData()?.getName()))
            v?.isSelected = true
        }
    }
    /**
     * Shows the reason layout so that a reason can be picked before submitting, which
     * ArrivedSafelyListener requires for this mood.
     */
    class SadListener(private val rideCompletedView: View, private val fragment: RideRequestingFragment):View.OnClickListener{
        override fun onClick(v: View?) {
            fragment.deactivateAllEmojies()
            rideCompletedView.findViewById<FrameLayout>(R.id.reasonSelectionLayout).visibility = View.VISIBLE
            fragment.clearSelectedReason()
            rideCompletedView.findViewById<EditText>(R.id.review).visibility = View.GONE
            rideCompletedView.findViewById<EditText>(R.id.review).setText("")
            rideCompletedView.findViewById<TextView>(R.id.arrived_safely).text = Html.fromHtml(rideCompletedView.context.getString(R.string.sad_thank_you_user_message, GlobalFactory.getPersistentGlobalState().getPassengerData()?.getName()))
            v?.isSelected = true
        }
    }
    /**
     * Same as SadListener, with the angry thank-you message.
     */
    class AngryListener(private val rideCompletedView: View, private val fragment: RideRequestingFragment):View.OnClickListener{
        override fun onClick(v: View?) {
            fragment.deactivateAllEmojies()
            rideCompletedView.findViewById<FrameLayout>(R.id.reasonSelectionLayout).visibility = View.VISIBLE
            fragment.clearSelectedReason()
            rideCompletedView.findViewById<EditText>(R.id.review).visibility = View.GONE
            rideCompletedView.findViewById<EditText>(R.id.review).setText("")
            rideCompletedView.findViewById<TextView>(R.id.arrived_safely).text = Html.fromHtml(rideCompletedView.context.getString(R.string.angry_thank_you_user_message, GlobalFactory.getPersistentGlobalState().getPassengerData()?.getName()))
            v?.isSelected = true
        }

    }

    /**
     * Writes the status enum's toString into driver_status. It does nothing when the fragment has
     * no view or the layout lacks that view.
     */
    override fun updateRideStatus(driverStatus: RideDetails.DriverStatuses) {
        view?.apply {
            val driverStatusTextView = findViewById<TextView>(R.id.driver_status)

            driverStatusTextView?.apply {
                text = driverStatus.toString()
            }
        }
    }

    override fun onAdminCancelled() {
        // Shows the toast only while the fragment has an activity.
        activity?.let {
            val toast = Toast.makeText(it, R.string.admin_cancelled_message, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Opens the cancellation dialog. Once a reason is chosen, a progress dialog appears and the
     * presenter cancels with that reason. If the fragment has lost its context by then, the lambda
     * returns early and nothing is cancelled.
     */
    fun cancelRide(isMandatory: Boolean, isAfterAcceptance: Boolean) {
        cancellationDialogManager.showDialog(isMandatory, isAfterAcceptance) { reason: String ->
            MyProgressDialog.setMessageAndContext(getString(R.string.cancelling), context
                    ?: return@showDialog)
            MyProgressDialog.show()
            rideRequestingPresenter.cancelRide(reason)
        }
    }

    /**
     * With a positive balance, both price views show the sum, then the price, then the currency,
     * with the sum struck through. For example, a price of 50 and a balance of 10 give 60 then 50,
     * with the first 2 characters struck. Otherwise the presenter's stored price is shown, or the
     * calculating label when there is none.
     */
    override fun price(price: Int, balance: Int, currencyName: String) {
        if (balance > 0) {
            run {
                requireView().findViewById<TextView>(R.id.rideDetailsPrice).setText("${price + balance} $price $currencyName", TextView.BufferType.SPANNABLE)
                (requireView().findViewById<TextView>(R.id.rideDetailsPrice).text as Spannable).setSpan(StrikethroughSpan(), 0, (price + balance).toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                requireView().findViewById<TextView>(R.id.actual_fare).setText("${price + balance} $price $currencyName", TextView.BufferType.SPANNABLE)
                (requireView().findViewById<TextView>(R.id.actual_fare).text as Spannable).setSpan(StrikethroughSpan(), 0, (price + balance).toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            rideRequestingPresenter.getPrice().let {
                if (it == null) {
                    Log.d("calculating", "priceAndBalance == null")
                    requireView().findViewById<TextView>(R.id.rideDetailsPrice).text = getString(R.string.calculating)
                    requireView().findViewById<TextView>(R.id.actual_fare).text = getString(R.string.calculating)
                } else {
                    Log.d("calculating", "${it.price} $currencyName")
                    requireView().findViewById<TextView>(R.id.rideDetailsPrice).text = "${it.price} $currencyName"
                    requireView().findViewById<TextView>(R.id.actual_fare).text = "${it.price} $currencyName"
                }
            }

        }

    }

    /**
     * Each poll result moves the driver marker, refits the camera for the current status,
     * refreshes the price and rewrites the post-pickup ETA.
     */
    override fun onDriverLocation(driverLocation: LatLng) {
        mapManager.updateDriverLocation(driverLocation)
        mapManager.moveCameraToDriverLocation(rideRequestingPresenter.getDriverStatus(), requireView().findViewById<LinearLayout>(R.id.rootBottomRideView).height, 0)
        setDiscountedPrice(requireView().findViewById<TextView>(R.id.rideDetailsPrice))
        updatePostEta()
    }

    /**
     * For accepted and onTheWay it shows the map's ETA, or an unknown-minutes message when there
     * is none. For arrivedAtPickup it shows the arrival message. Any other status hides the ETA
     * line.
     */
    private fun updatePostEta() {
        val driverStatus = rideRequestingPresenter.getDriverStatus()
        if (arrayListOf(RideDetails.DriverStatuses.accepted, RideDetails.DriverStatuses.onTheWay)
                        .contains(driverStatus)) {
            requireView().findViewById<TextView>(R.id.postEtaText).makeVisible()
            val postEta = mapManager.getPostEta()
            if (postEta == null) {
                requireView().findViewById<TextView>(R.id.postEtaText).text = getString(R.string.driver_will_arrive_in_unknown_minutes)
            } else {
                requireView().findViewById<TextView>(R.id.postEtaText).text = getString(R.string.driver_will_arrive_in_minutes, postEta)
            }
        } else if (driverStatus == RideDetails.DriverStatuses.arrivedAtPickup) {
            requireView().findViewById<TextView>(R.id.postEtaText).makeVisible()
            requireView().findViewById<TextView>(R.id.postEtaText).setText(R.string.driver_has_arrived)
        } else {
            requireView().findViewById<TextView>(R.id.postEtaText).makeGone()
        }
    }

    fun onBackPressed() {
        // Back is handed to the presenter as an event. superBackPressed is the path to the host's
        // default back behaviour.
        rideRequestingPresenter.event(RideRequestingPresenter.EVENTS.BACK)
    }

    override fun superBackPressed() {
        // Requires setFragmentListener to have been called; the !! throws otherwise.
        fragmentListener!!.superBackPressed()
    }

    /**
     * Skipped while detached. Otherwise it closes the progress dialog, shows a toast and logs out.
     */
    override fun unauthorized() {
        if (context != null) {
            MyProgressDialog.dismiss()
            Toast.makeText(context, R.string.unauthorized, Toast.LENGTH_SHORT).show()
            logout()
        }
    }

    /**
     * Deletes all persistent state, then starts RegistrationActivity and finishes the host.
     */
    private fun logout() {
        GlobalFactory.getPersistentGlobalState().deleteAll()
        val intent = Intent(activity, RegistrationActivity::class.java)
        activity?.finish()
        startActivity(intent)
    }

    /**
     * Same pattern as the other error callbacks: skip while detached, close the progress dialog
     * and show a short toast.
     */
    override fun invalidRequest() {
        if (context != null) {
            MyProgressDialog.dismiss()
            Toast.makeText(context, R.string.invalid_request, Toast.LENGTH_SHORT).show()
        }
    }

    override fun unknownError() {
        if (context != null) {
            MyProgressDialog.dismiss()
            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show()
        }
    }

    override fun connectionError() {
        if (context != null) {
            MyProgressDialog.dismiss()
            Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show()
        }
    }

    fun requestLocationPermission(permissionsArray: Array<String>) {
        // The result comes back to onRequestPermissionsResult under this same code.
        requestPermissions(permissionsArray, permissionManager.PERMISSION_REQUEST_LOCATION)
    }

    /**
     * Launches the Play services resolution on the host activity with
     * LOCATION_RESOLUTION_RESULT_CODE. onResolutionResult hands its outcome to
     * deviceLocationEnabler.
     */
    fun requestEnablingLocation(status: Status) {
        try {
            status.startResolutionForResult(
                    requireActivity(),
                    LOCATION_RESOLUTION_RESULT_CODE)
        } catch (th: IntentSender.SendIntentException) {
            TODO("This app does not support your device (startResolutionForResult thrown" +
                    "an error")
        }
    }

    /**
     * Dispatches results by request code. The location-settings result goes to
     * deviceLocationEnabler. A successful place search becomes a SelectedPoint whose address is
     * the title and description joined by a comma. The place must carry both lat and lng, since !!
     * throws on a null. Any other code or result is ignored.
     */
    fun onResolutionResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            LOCATION_RESOLUTION_RESULT_CODE -> {
                deviceLocationEnabler.onResolutionResult(resultCode)
            }

            // A pickup choice and a destination choice both read the "selectedPlace" extra and
            // ignore anything that is not a SearchablePlaceTransferable.
            REQUEST_PICKUP_PLACE_ID -> {
                if (resultCode == SearchPlaceActivity.REQUEST_PLACE_RESULT_SUCCESS) {

                    // let runs even when the extra is missing; the safe cast below turns null into
                    // no action.
                    data?.extras?.get("selectedPlace").let {

                        (it as? SearchablePlaceTransferable)?.let {

                            val point = RideDetails.SelectedPoint().apply {
                                pointAddress = "${it.title}, ${it.description}"
                                pointLatLng = LatLng(it.lat!!, it.lng!!)
                            }

                            rideRequestingInteractor.onPlaceAutocompleteSelectedPickup(point)

                        }
                    }
                }
            }
            REQUEST_DEST_PLACE_ID -> {
                if (resultCode == SearchPlaceActivity.REQUEST_PLACE_RESULT_SUCCESS) {

                    data?.extras?.get("selectedPlace").let {

                        (it as? SearchablePlaceTransferable)?.let {

                            val point = RideDetails.SelectedPoint().apply {
                                pointAddress = "${it.title}, ${it.description}"
                                pointLatLng = LatLng(it.lat!!, it.lng!!)
                            }

                            rideRequestingInteractor.onPlaceAutocompleteSelectedDest(point)

                        }
                    }

                }
            }
        }
    }

    /**
     * Only the location permission code is forwarded; any other code is ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            permissionManager.PERMISSION_REQUEST_LOCATION -> permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Undoes onStart. It disconnects location, unsubscribes the interactor from EventBus,
     * unregisters the network receiver and closes any progress dialog.
     */
    override fun onStop() {
        super.onStop()
        MyLog.d(TAG, "onStop")
        locationManager.disconnect()
        EventBus.getDefault().unregister(rideRequestingInteractor)
        context?.unregisterReceiver(networkReceiver)
        MyProgressDialog.dismiss()

    }

    /**
     * The registrations here must stay paired with onStop, because unregisterReceiver throws for a
     * receiver that is not registered.
     */
    override fun onStart() {
        super.onStart()
        MyLog.d(TAG, "onStart")

        locationManager.connect()

        // Filter to only show results when the network state changes
        val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        context?.registerReceiver(networkReceiver, filter)
        EventBus.getDefault().register(rideRequestingInteractor)
    }

    override fun onPause() {
        super.onPause()
        // Stops the driver-location poll whenever the screen is paused.
        driverLocationTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Asks the presenter to redraw the current state and check the ride's status, then
        // refreshes the Ramadan timetable.
        rideRequestingPresenter.updateUIState()
        rideRequestingPresenter.checkRideStatus()
        ramadanController.updateImsakeyaTime()
    }

    fun getUpdatedAddresses(): Pair<String?, String?> {
        return rideRequestingPresenter.getLastUpdatedAddresses()
    }

    // Custom method to determine whether a valid connection is available
    val isInternetAvailable: Boolean
        get() {
            try {
                return !InetAddress.getByName("google.com").equals("")
            } catch (e: Exception) {
                return false
            }

        }

    override fun onInternetConnectionChanged(event: StatusChangedEvent) {
        // Any status but ONLINE means disconnected. The card is shown at full alpha and stays
        // until ONLINE fades it out.
        if (event.status != StatusChangedEvent.ONLINE) {

            requireView().findViewById<TextView>(R.id.networkStatusTextView)?.setBackgroundResource(R.color.md_red_300)
            requireView().findViewById<TextView>(R.id.networkStatusTextView)?.text = getString(R.string.network_status_disconnected)
            requireView().findViewById<CardView>(R.id.networkStatusCardView)?.visibility = View.VISIBLE
            requireView().findViewById<CardView>(R.id.networkStatusCardView)?.animate()?.alpha(1f)
        } else {
            requireView().findViewById<TextView>(R.id.networkStatusTextView)?.setBackgroundResource(R.color.md_green_300)
            requireView().findViewById<TextView>(R.id.networkStatusTextView)?.text = getString(R.string.connected)
            // After 3000 ms the card fades to alpha 0 but stays VISIBLE. view?. skips the fade if
            // the view is gone by then.
            Handler().postDelayed({
                view?.findViewById<CardView>(R.id.networkStatusCardView)?.animate()?.alpha(0f)
            }, 3000)
        }
    }

    /**
     * These camera helpers delegate straight to mapManager.
     */
    fun shiftCameraSlightly() {
        mapManager.shiftCameraSlightly()
    }

    fun animateToPoint(pointLatLng: LatLng?) {
        mapManager.moveCamera(pointLatLng)
    }

    fun animateToPickupPoint() {
        mapManager.animateToPickupPoint()
    }

    fun animateToDestinationPoint() {
        mapManager.animateToDestinationPoint()
    }

    private fun hideKeyboard() {
        val view = activity?.currentFocus
        view?.let { v ->
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    /**
     * The map's current center, used for car-type tabs, driver lookup, geocode favorites and
     * reverse geocoding.
     */
    fun getScreenCenterLocation(): LatLng {
        return mapManager.getScreenCenterLocation()
    }

    fun getDrivers() {
        // Asks the presenter for drivers around the current map center.
        rideRequestingPresenter.getDrivers(getScreenCenterLocation())
    }

    override fun onDestroy() {
        // Cancels the bouncer before the fragment is destroyed.
        getDriversBouncer.cancel()
        super.onDestroy()
    }

    // =================================================
    //                  Managing Map
    // =================================================
    fun loadActivePromoCode(pickupLat: Double, pickupLng: Double, destLat: Double, destLng: Double) {
        // Does nothing when the promo view model is null. Results arrive through the
        // activePromoCode observer.
        ridePromoViewModel?.loadActivePromoCode(pickupLat, pickupLng, destLat, destLng)
    }

    fun deactivatePromoCode(pickupLat: Double, pickupLng: Double, destLat: Double, destLng: Double) {
        ridePromoViewModel?.deactivatePromoCode(pickupLat, pickupLng, destLat, destLng)
    }

    /**
     * Runs on each camera stop. It refreshes favorite icons for the new center and reloads
     * car-type tabs. The center goes to the driver bouncer only when the presenter wants driver
     * locations. A reverse geocode is queued through the delay bouncer.
     */
    fun onMapIdle() {
        setFavoriteState()
        carTypesTabsManager.loadTabsOnCameraIdle(mapManager.getScreenCenterLocation())
        if (rideRequestingPresenter.shouldGetDriversLocation()) {
            getDriversBouncer.onCameraIdle(getScreenCenterLocation())
        }
        geocodeMapCenterDelayBouncer.buffer(Unit) { geocodeMapCenter() }
    }

    fun onMapCameraMoveStarted() {
        carTypesTabsManager.onMapCameraMoveStarted(mapManager.getScreenCenterLocation())
    }

    /**
     * Looks up the address of the map center and writes it into the field of the point being set.
     * The two checks are independent, so both run if the presenter reports both.
     */
    private fun geocodeMapCenter() {
        if (rideRequestingPresenter.isSetPickup()) {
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
        // Only asks the presenter for the cancellation fee; the two flags are passed through so
        // the later cancel dialog receives them.
        rideRequestingPresenter.getCancellationFees(isCancellingReasonMandatory, isAfterAcceptance)
    }

    fun showCancellationConfirmationDialog(
        cancellationFees: Double,
        currencyName: String,
        isCancellingReasonMandatory: Boolean,
        isAfterAcceptance: Boolean
    ) {
        // A fee of exactly 0.0 skips the confirmation and goes straight to the reason dialog. Any
        // other fee asks first, and No does nothing.
        if (cancellationFees == 0.0)
            cancelRide(isCancellingReasonMandatory, isAfterAcceptance)
        else {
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
        // Shows a fixed English title and message with the passenger's name; Done only closes the
        // alert.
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
                // Shows the terms text in an alert whose buttons come from TermsAlertBuilder;
                // nothing appears without an activity.
                alert(
                        messageResource = R.string.terms_and_conditions,
                        init = TermsAlertBuilder(this@RideRequestingFragment)
                )?.show()
            }
        }
    }

    private fun runAfterDelay(action: () -> Unit) {
        GlobalScope.launch { delay(1000) }
    }

    fun onUiStateUpdated(state: RideRequestingPresenter.UISTATES) {
        // Forwards each UI state change to the call-center view and the ongoing-rides controller.
        callCenterView.onUiStateUpdated(state)
        inMapOngoingRidesController?.onUiStateUpdated(state)
    }

    fun onTempPassengerUpdated(data: ReceivedPassengerData?) {
        // Refreshes the ongoing-rides controller; the passenger data itself is not read here.
        inMapOngoingRidesController?.update()
    }

    /**
     * These three view states draw nothing in this fragment.
     */
    override fun routingStateUI() {}

    override fun updateCarType() {}

    override fun showCarChoices() {}

    /**
     * Converts a dp count to pixels using the display density, dropping any fraction: 16 gives 32
     * at density 2.0 and 24 at density 1.5.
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
        // Swaps the loading placeholder for the pickup point view once car types are ready.
        makeGone(bottomLoadingView)
        makeVisible(pickupPointView)
    }

    // ============================================================
    //                  showcasing
    // ============================================================
    private fun setupPickupUIShowcasing() {
        // Pickup showcase first. Dismissing it, but not skipping it, chains on to the destination
        // showcase.
        showCase(pickupAutoCompleteView,
                getString(R.string.search_for_places),
                "id0",
                FocusShape.ROUNDED_RECTANGLE) {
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
        // The note showcase comes first; dismissing it shows the review-details showcase.
        showCase(finalizing_details.notes,
                getString(R.string.write_note),
                "id5",
                FocusShape.ROUNDED_RECTANGLE) {
            showCase(finalizing_details,
                    getString(R.string.review_details),
                    "id6",
                    FocusShape.ROUNDED_RECTANGLE) {}
        }
    }

    /**
     * Builds a one-time showcase over view. The background is the primary color at alpha 191 of
     * 255, and showOnce ties the showcase to sequenceId. Only onDismiss runs dismissListener, so a
     * skipped showcase ends its chain. Nothing is shown when the fragment has no activity.
     */
    fun showCase(view: View, title: String, sequenceId: String, focusShape: FocusShape, dismissListener: () -> Unit) {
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

                    override fun onSkipped(id: String?) {}
                })
                .build().show()
    }
}
