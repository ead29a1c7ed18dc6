package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.os.Handler
import android.text.Spannable
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.model.LatLng
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyLog
import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyProgressDialog
import com.garvovik.letsgo.car.passenger.commons.makeGone
import com.garvovik.letsgo.car.passenger.commons.makeVisible
import com.garvovik.letsgo.car.passenger.registration.RegistrationActivity
import com.garvovik.letsgo.car.passenger.searchplace.SearchPlaceActivity
import com.garvovik.letsgo.car.passenger.searchplace.SearchablePlaceTransferable
import java.net.InetAddress
import java.util.Timer
import org.greenrobot.eventbus.EventBus

class RideRequestingFragment : Fragment(), RideRequestingView {

    companion object {
        private lateinit var TAG: String
    }

    private var fragmentListener: RideRequestingFragmentListener? = null
    private var driverLocationTimer: Timer? = null

    interface RideRequestingFragmentListener {
        fun superBackPressed()
    }

    override fun updateRideStatus(driverStatus: RideDetails.DriverStatuses) {
        view?.apply {
            val driverStatusTextView = findViewById<View>(R.id.driver_status) as TextView

            driverStatusTextView?.apply {
                text = driverStatus.toString()
            }
        }
    }

    override fun onAdminCancelled() {
        activity?.let {
            val toast = Toast.makeText(it, R.string.admin_cancelled_message, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    fun cancelRide(isMandatory: Boolean, isAfterAcceptance: Boolean) {
        // If the fragment has lost its context when a reason is picked, the callback returns
        // early, so no progress dialog is shown and the presenter's cancelRide is not called.
        cancellationDialogManager.showDialog(isMandatory, isAfterAcceptance) { reason: String ->
            MyProgressDialog.setMessageAndContext(getString(R.string.cancelling), context
                    ?: return@showDialog)
            MyProgressDialog.show()
            rideRequestingPresenter.cancelRide(reason)
        }
    }

    override fun price(price: Int, balance: Int, currencyName: String) {
        // A positive balance shows the full fare struck through, followed by the price due. A zero
        // or negative balance shows the presenter's stored price, not the price argument.
        if (balance > 0) {
            run {
                // The struck-through part is the first (price + balance).toString().length
                // characters. For example, price 80 and balance 20 give "100 80 <currency>", and
                // the strikethrough covers "100".
                requireView().findViewById<TextView>(R.id.rideDetailsPrice).setText("${price + balance} $price $currencyName", TextView.BufferType.SPANNABLE)
                (requireView().findViewById<TextView>(R.id.rideDetailsPrice).text as Spannable).setSpan(StrikethroughSpan(), 0, (price + balance).toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                requireView().findViewById<TextView>(R.id.actual_fare).setText("${price + balance} $price $currencyName", TextView.BufferType.SPANNABLE)
                (requireView().findViewById<TextView>(R.id.actual_fare).text as Spannable).setSpan(StrikethroughSpan(), 0, (price + balance).toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            rideRequestingPresenter.price.let {
                // While the presenter has no price yet, both fare views show the "calculating"
                // text.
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

    override fun onDriverLocation(driverLocation: LatLng) {
        mapManager.updateDriverLocation(driverLocation)
        // The bottom panel's current height is passed so the camera move accounts for the space
        // that panel takes.
        mapManager.moveCameraToDriverLocation(rideRequestingPresenter.driverStatus, requireView().findViewById<LinearLayout>(R.id.rootBottomRideView).height, 0)
        setDiscountedPrice(requireView().findViewById<TextView>(R.id.rideDetailsPrice))
        updatePostEta()
    }

    private fun updatePostEta() {
        val driverStatus = rideRequestingPresenter.driverStatus
        // The arrival estimate shows only while the driver is accepted or on the way. It falls
        // back to an "unknown minutes" text when mapManager has no estimate.
        if (arrayListOf(RideDetails.DriverStatuses.accepted, RideDetails.DriverStatuses.onTheWay)
                        .contains(driverStatus)) {
            requireView().findViewById<TextView>(R.id.postEtaText).makeVisible()
            val postEta = mapManager.postEta
            if (postEta == null) {
                requireView().findViewById<TextView>(R.id.postEtaText).text = getString(R.string.driver_will_arrive_in_unknown_minutes)
            } else {
                requireView().findViewById<TextView>(R.id.postEtaText).text = getString(R.string.driver_will_arrive_in_minutes, postEta)
            }
        } else if (driverStatus == RideDetails.DriverStatuses.arrivedAtPickup) {
            // At pickup the same view shows the arrived message instead. Every other status hides
            // it.
            requireView().findViewById<TextView>(R.id.postEtaText).makeVisible()
            requireView().findViewById<TextView>(R.id.postEtaText).setText(R.string.driver_has_arrived)
        } else {
            requireView().findViewById<TextView>(R.id.postEtaText).makeGone()
        }
    }

    fun onBackPressed() {
        // Back is sent to the presenter as an event rather than handled here.
        rideRequestingPresenter.event(RideRequestingPresenter.EVENTS.BACK)
    }

    override fun superBackPressed() {
        fragmentListener!!.superBackPressed()
    }

    override fun unauthorized() {
        // Error callbacks do nothing once the fragment is detached, because the toast and the
        // progress dialog both need a context.
        if (context != null) {
            MyProgressDialog.dismiss()
            Toast.makeText(context, R.string.unauthorized, Toast.LENGTH_SHORT).show()
            logout()
        }
    }

    private fun logout() {
        // Persistent state is wiped before the registration screen starts, so nothing of the old
        // session remains.
        GlobalFactory.getPersistentGlobalState().deleteAll()
        val intent = Intent(activity, RegistrationActivity::class.java)
        activity?.finish()
        startActivity(intent)
    }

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
        requestPermissions(permissionsArray, permissionManager.PERMISSION_REQUEST_LOCATION)
    }

    fun requestEnablingLocation(status: Status) {
        try {
            status.startResolutionForResult(
                    activity,
                    1)
        } catch (th: IntentSender.SendIntentException) {
            TODO("This app does not support your device (startResolutionForResult thrown" +
                    "an error")
        }
    }

    fun onResolutionResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request code 1 is the code requestEnablingLocation passes to
            // startResolutionForResult, so the two must stay equal.
            1 -> {
                deviceLocationEnabler.onResolutionResult(resultCode)
            }

            // Code 3 returns a pickup choice and code 4 a destination choice. Both read the
            // "selectedPlace" extra and ignore anything that is not a SearchablePlaceTransferable.
            3 -> {
                if (resultCode == SearchPlaceActivity.REQUEST_PLACE_RESULT_SUCCESS) {

                    data?.extras?.get("selectedPlace").let {

                        (it as? SearchablePlaceTransferable)?.let {

                            val point = RideDetails.SelectedPoint().apply {
                                pointAddress = "${it.title}, ${it.description}"
                                // The !! throws if the chosen place has no lat or lng.
                                pointLatLng = LatLng(it.lat!!, it.lng!!)
                            }

                            rideRequestingInteractor.onPlaceAutocompleteSelectedPickup(point)

                        }
                    }
                }
            }
            4 -> {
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

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            permissionManager.PERMISSION_REQUEST_LOCATION -> permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onStop() {
        super.onStop()
        MyLog.d(TAG, "onStop")
        locationManager.disconnect()
        EventBus.getDefault().unregister(rideRequestingInteractor)
        // This is paired with the registration in onStart.
        context?.unregisterReceiver(networkReceiver)
        MyProgressDialog.dismiss()

    }

    override fun onStart() {
        super.onStart()
        MyLog.d(TAG, "onStart")

        locationManager.connect()

        // Filter to only show results when the network state changes
        val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        // The receiver and the EventBus subscription are registered here and removed in onStop.
        // Registering in one without the other leaves onStop's unregisterReceiver throwing for an
        // unknown receiver.
        context?.registerReceiver(networkReceiver, filter)
        EventBus.getDefault().register(rideRequestingInteractor)
    }

    override fun onPause() {
        super.onPause()
        // The driver location timer is stopped whenever the fragment pauses.
        driverLocationTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        rideRequestingPresenter.updateUIState()
        rideRequestingPresenter.checkRideStatus()
        ramadanController.updateImsakeyaTime()
    }

    fun getUpdatedAddresses(): Pair<String?, String?> {
        return rideRequestingPresenter.lastUpdatedAddresses
    }

    // Custom method to determine whether a valid connection is available
    val isInternetAvailable: Boolean
        get() {
            // The result is true whenever a DNS lookup of google.com resolves. Any exception,
            // including one from a lookup on the main thread, yields false.
            try {
                return !InetAddress.getByName("google.com").equals("")
            } catch (e: Exception) {
                return false
            }

        }

    override fun onInternetConnectionChanged(event: StatusChangedEvent) {
        // A nonzero status means disconnected. The card is shown at full alpha and stays until a
        // status of zero fades it out.
        if (event.status != 0) {

            requireView().findViewById<TextView>(R.id.networkStatusTextView)?.setBackgroundResource(R.color.md_red_300)
            requireView().findViewById<TextView>(R.id.networkStatusTextView)?.text = getString(R.string.network_status_disconnected)
            requireView().findViewById<CardView>(R.id.networkStatusCardView)?.visibility = View.VISIBLE
            requireView().findViewById<CardView>(R.id.networkStatusCardView)?.animate()?.alpha(1f)
        } else {
            requireView().findViewById<TextView>(R.id.networkStatusTextView)?.setBackgroundResource(R.color.md_green_300)
            requireView().findViewById<TextView>(R.id.networkStatusTextView)?.text = getString(R.string.connected)
            // After 3000 ms the fragment view may already be gone, so this uses view?. instead of
            // requireView(), which would throw.
            Handler().postDelayed({
                view?.findViewById<CardView>(R.id.networkStatusCardView)?.animate()?.alpha(0f)
            }, 3000)
        }
    }

    fun shiftCameraSlightly() {
        mapManager.shiftCameraSlightly()
    }

    fun animateToPoint(pointLatLng: LatLng) {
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
        // This does nothing when no view in the activity has focus.
        view?.let { v ->
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    fun getScreenCenterLocation(): LatLng? {
        return mapManager.screenCenterLocation
    }

    fun getDrivers() {
        // The screen center can be null and is passed on unchanged.
        rideRequestingPresenter.getDrivers(getScreenCenterLocation())
    }

}
