package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.gms.maps.model.LatLng
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.PersistentGlobalStateImplementation
import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyLog
import com.garvovik.letsgo.car.passenger.commons.makeGone
import com.garvovik.letsgo.car.passenger.commons.makeVisible
import com.garvovik.letsgo.car.passenger.databinding.FragmentRideRequestingBinding
import com.garvovik.letsgo.car.passenger.riderequesting.promo.GetActiveRidePromoCode
import com.garvovik.letsgo.car.passenger.riderequesting.ramadan.RamadanController
import com.garvovik.letsgo.car.passenger.riderequesting.ramadan.imsakeya.ImsakeyaActivity
import com.garvovik.letsgo.car.passenger.riderequesting.terms.TermsCheckerPresenter
import com.garvovik.letsgo.car.passenger.searchplace.SearchPlaceActivity
import java.util.Locale
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * Map screen where the passenger picks pickup and destination points, chooses a car type and
 * applies a promo code before requesting a ride.
 */
class RideRequestingFragment : Fragment(), RideRequestingView {

    lateinit var binding: FragmentRideRequestingBinding


    private var fragmentListener: RideRequestingFragmentListener? = null

    interface RideRequestingFragmentListener {
        fun superBackPressed()
    }



    companion object {
        val TAG: String = RideRequestingFragment::class.java.simpleName
    }

    override fun failedToUpdateDestination() {
        getMapManager().updateRidePointsMarkers()
    }

    override fun onAvailableDriversLocations(driversLocations: List<LatLng>) {
        // Driver locations can arrive after the fragment is detached; without a context the map
        // update is skipped.
        if (this.context != null)
            getMapManager().onAvailableDriversLocations(driversLocations)
    }

    fun setFragmentListener(fragmentListener: RideRequestingFragmentListener) {
        this.fragmentListener = fragmentListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        MyLog.d(TAG, "onCreateView")
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_ride_requesting, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        MyLog.d(TAG, "onActivityCreated")
        // The ETA calculator is registered as the current-location listener before the presenter
        // starts with the ride intent data.
        getMapManager().setCurrentLocationListener(getEtaCalculator()::onLocationUpdated)
        getRideRequestingPresenter().onActivityCreated((activity as? RideRequestingActivity)?.getRideIntentData())
        setupFixedClickListeners()
        setupPlaceAutoComplete()
        checkVersionCode()
        checkTermsAndConditions()

        getCarTypesTabsManager().setupObservers()
        getCarTypesTabsManager().setupClickListeners()

        getConfigLoader().setupObservers()
        getConfigLoader().setupClickListeners()
        getConfigLoader().loadConfig()

        // The favorites and ongoing-rides controllers may be absent, in which case their setup is
        // skipped.
        getFavoritesController()?.setupObservers(this)
        getInMapOngoingRidesController()?.onViewCreated()
        // Tabs are loaded for the map centre after the tab observers are attached above.
        getCarTypesTabsManager().loadTabsNow(getScreenCenterLocation())

        setupObservers()
        getCallCenterView().onViewCreated()


        // A null Ramadan flag counts as not Ramadan, so the decorations and imsakeya card are
        // hidden.
        if (PersistentGlobalStateImplementation().isRamadan() != true) {
            makeGone(
                    requireView().findViewById<ImageView>(R.id.ramadanRamadanText),
                    requireView().findViewById<ImageView>(R.id.ramadanStarsBack),
                    requireView().findViewById<ImageView>(R.id.ramadanFanoos),
                    requireView().findViewById(R.id.ramadanImsakeyaCardView))
        } else {
            RamadanController.startRamadanKareemAnimation(requireView().findViewById<ImageView>(R.id.ramadanRamadanText), requireView().findViewById<ImageView>(R.id.ramadanStarsBack))
            requireView().findViewById<ImageView>(R.id.ramadanFanoos).setOnClickListener {
                RamadanController.startRamadanKareemAnimation(requireView().findViewById<ImageView>(R.id.ramadanRamadanText), requireView().findViewById<ImageView>(R.id.ramadanStarsBack))
            }
            // Tapping the internet error text retries loading the imsakeya time.
            requireView().findViewById<TextView>(R.id.ramadanImsakeyInternetError).setOnClickListener { getRamadanController().updateImsakeyaTime() }
            requireView().findViewById<LinearLayout>(R.id.ramadanImsakeyaInMap).setOnClickListener { startActivity(activity?.intentFor<ImsakeyaActivity>()) }
        }


        setupPickupUIShowcasing()

    }


    private fun setupObservers() {
        getRidePromoViewModel()?.showError?.observe(this, Observer {
            activity?.apply { toast(R.string.connection_error) }
        })
        getRidePromoViewModel()?.dataLoading?.observe(this.viewLifecycleOwner, ::onDataLoading)
        getRidePromoViewModel()?.activePromoCode?.observe(this.viewLifecycleOwner, ::onPromoCodeUpdated)
    }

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

        // The price is recalculated whether the promo code was set or cleared.
        getRideRequestingPresenter().calculatePrice()
    }


    /**
     * A null loading value leaves the progress dialog as it is.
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

    private fun checkVersionCode() {
        // -1 is passed to the presenter when the package info cannot be read.
        var versionCode = -1
        try {
            val pInfo = context?.packageManager?.getPackageInfo("${context?.packageName}", 0)
            versionCode = pInfo?.versionCode ?: -1

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        getVersionCodePresenter().checkVersionCode(versionCode)
    }

    private fun setupPlaceAutoComplete() {

        requireView().findViewById<TextView>(R.id.pickupPlaceAutoComplete).setOnClickListener {
            // Bounds may be null, in which case all four extras are null. The northeast corner
            // supplies the start values and the southwest corner the end values.
            val mapBounds = getMapManager().getMapBounds()
            val northeast = mapBounds?.northeast
            val latStart = northeast?.latitude
            val lngStart = northeast?.longitude
            val southwest = mapBounds?.southwest
            val latEnd = southwest?.latitude
            val lngEnd = southwest?.longitude
            // Started from the activity, so the result goes to the activity's onActivityResult.
            // Request code 3 marks a pickup search.
            activity?.startActivityForResult<SearchPlaceActivity>(3,
                    "latStart" to latStart,
                    "latEnd" to latEnd,
                    "lngStart" to lngStart,
                    "lngEnd" to lngEnd)
        }

        requireView().findViewById<TextView>(R.id.destinationPlaceAutoComplete).setOnClickListener {
            val mapBounds = getMapManager().getMapBounds()
            val northeast = mapBounds?.northeast
            val latStart = northeast?.latitude
            val lngStart = northeast?.longitude
            val southwest = mapBounds?.southwest
            val latEnd = southwest?.latitude
            val lngEnd = southwest?.longitude
            // Request code 4 marks a destination search, with the same bounds extras as the pickup
            // search.
            activity?.startActivityForResult<SearchPlaceActivity>(4,
                    "latStart" to latStart,
                    "latEnd" to latEnd,
                    "lngStart" to lngStart,
                    "lngEnd" to lngEnd)
        }
    }


    private fun setupFixedClickListeners() {

        requireView().findViewById<LinearLayout>(R.id.shareRideLayout).setOnClickListener {
            val rideBookingKey = getRideRequestingPresenter().getRideBookingKey()
            // An empty booking key means there is no ride link to share, so a toast is shown
            // instead.
            if (rideBookingKey.isNotEmpty()) {
                val url = "http://rides.example/track/" + rideBookingKey

                // The Arabic message is used only when the default locale language is "ar",
                // otherwise the English one.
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
            getRideRequestingPresenter().deactivatePromoCode()
        }

    }

}
