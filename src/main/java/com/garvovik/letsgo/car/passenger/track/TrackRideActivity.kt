/*
 * Shows a single ride being tracked. It takes the booking key from the last path segment of the
 * launching intent's data URI and hands it to the presenter. The presenter calls back into the
 * public show* methods according to the driver status, and each of these switches the bottom
 * panels and updates the map through TrackRideMapManager. Status polling is stopped in onPause and
 * re-requested in onResume. The progress dialog reference is the only mutable state owned here.
 */
package com.garvovik.letsgo.car.passenger.track

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.SupportMapFragment
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.Constants
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_track_ride.*
import kotlinx.android.synthetic.main.activity_track_ride.view.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip

class TrackRideActivity : AppCompatActivity() {

    /**
     * Holds at most one dialog at a time; showProgressDialog dismisses the previous one before
     * replacing it.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Lazy so that the manager receives the finished activity; onCreate registers it as the
     * map-ready callback.
     */
    private val mapManager by lazy {
        TrackRideMapManager(this)
    }
    internal val presenter by lazy {
        TrackRidePresenter(this, TrackRideInteractor(ServerCaller()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track_ride)
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(mapManager)
        setupToolbar()
        // For example, a data URI whose path ends in "/abc123" yields "abc123"; a missing intent,
        // data or path gives null.
        val bookingKey = intent?.data?.lastPathSegment
        when {
            bookingKey.isNullOrEmpty() -> {
                // Passing "" rather than null clears any key text in the footer, because only null
                // skips the assignment.
                showBookingKeyOnly("")
                showWrongRideIdDialog()
            }
            else -> {
                // The fallback only satisfies the String type, since null and empty keys were
                // handled in the branch above.
                presenter.onViewReady(bookingKey ?: "")
            }
        }
    }


    fun showProgressDialog(titleResourceId: Int, messageResourceId: Int) {
        // Dismissing first stops a second call from leaving an earlier dialog on screen with no
        // reference to it.
        dismissProgressDialog()
        progressDialog = ProgressDialog.show(this, getString(titleResourceId), getString(messageResourceId))
        progressDialog?.setCancelable(false)
        progressDialog?.isIndeterminate = true
    }

    /**
     * The reference is kept after dismissal; only a dialog that is still showing is dismissed.
     */
    fun dismissProgressDialog() = progressDialog?.takeIf { it.isShowing }?.dismiss()


    private fun setupToolbar() {
        toolbar.title = getString(R.string.title_activity_track_ride)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    /**
     * The default null leaves the footer's existing key text as it is, which showPendingRide
     * relies on.
     */
    fun showBookingKeyOnly(bookingKey: String? = null) {
        rideEndLayout.visibility = View.GONE
        bottomDetailsView.visibility = View.GONE
        shareRideLayout.visibility = View.GONE
        bookingKeyFooterLayout.visibility = View.VISIBLE
        if (bookingKey != null) {
            bookingKeyFooterLayout.rideBookingKeyTextView.text = bookingKey
        }
    }

    /**
     * Polling is stopped before the superclass pause so no status updates arrive while the
     * activity is in the background.
     */
    override fun onPause() {
        presenter.stopCheckingRideStatus()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Also runs right after onCreate, so the first start and every return to the screen both
        // ask for a refresh.
        presenter.updateRideWithDialog()
    }

    fun showRideOnMap(dto: TrackRideDto) {
        mapManager.showRideMarkersAndRoute(dto, getPadding(dto.status))
    }

    /**
     * Chooses the map padding in dp, converted to pixels by Anko's dip, to match the panel height
     * for the status. Pending gives 228, the in-progress statuses give 260, and finished ones give
     * 82. For example, at density 2.0 the fallback dip(26) is 52 px.
     */
    private fun getPadding(driverStatus: RideDetails.DriverStatuses): Int {
        val defaultPadding = dip(26)
        val topMarginPadding = dip(82)
        val bottomMarginPadding = dip(228)
        val doubleMarginPadding = dip(260)

        return when (driverStatus) {
            RideDetails.DriverStatuses.pending -> bottomMarginPadding
            RideDetails.DriverStatuses.accepted,
            RideDetails.DriverStatuses.onTheWay,
            RideDetails.DriverStatuses.arrivedAtPickup,
            RideDetails.DriverStatuses.passengerOnBoard,
            RideDetails.DriverStatuses.arrivedAtDestination -> doubleMarginPadding
            RideDetails.DriverStatuses.completed,
            RideDetails.DriverStatuses.cancelled,
            RideDetails.DriverStatuses.timedout -> topMarginPadding
            else -> defaultPadding
        }
    }

    /**
     * Any status other than cancelled or timedout is shown with the completed text.
     */
    fun showRideFinished(status: RideDetails.DriverStatuses) {
        mapManager.clearDriverMarker()
        rideEndLayout.visibility = View.VISIBLE
        bottomDetailsView.visibility = View.GONE
        rideEndLayout.rideEndStatusTextView.text = when (status) {
            RideDetails.DriverStatuses.cancelled -> {
                getString(R.string.ride_cancelled)
            }
            RideDetails.DriverStatuses.timedout -> {
                getString(R.string.ride_timed_out)
            }
            else -> {
                getString(R.string.ride_completed)
            }
        }
    }

    /**
     * showBookingKeyOnly hides bottomDetailsView, so it must run before the panel is made visible
     * again here. The price is set only when both values are present.
     */
    fun showPendingRide(price: Int?, discount: Int?) {
        showBookingKeyOnly()
        rideEndLayout.visibility = View.GONE
        bottomDetailsView.visibility = View.VISIBLE
        bottomDetailsView.finalizing_details.visibility = View.GONE
        bottomDetailsView.promoCodeLayout.visibility = View.GONE
        bottomDetailsView.cancelRideTopButton.visibility = View.GONE
        bottomDetailsView.driverDetailsLayout.visibility = View.GONE
        bottomDetailsView.waitingForDriverInclude.visibility = View.VISIBLE
        if (price != null && discount != null) {
            setDiscountedPrice(bottomDetailsView.rideDetailsPrice, price, discount)
        }
        mapManager.clearDriverMarker()
    }

    /**
     * Unlike the other in-progress states, the status label comes from a fixed string rather than
     * from the status's uiName.
     */
    fun showAcceptedRide(response: TrackRideResponse) {
        setDiscountedPrice(bottomDetailsView.rideDetailsPrice, response.ride.price, response.ride.discount.toInt())
        populateDriverInfoView(getString(R.string.accepted),
                response.driverDto)
        response.driverDto?.let { mapManager.showDriverMarker(it.lat, it.lng) }
    }

    fun showOnTheWayRide(response: TrackRideResponse) {
        setDiscountedPrice(bottomDetailsView.rideDetailsPrice, response.ride.price, response.ride.discount.toInt())
        populateDriverInfoView(response.ride.status.uiName, response.driverDto)
        response.driverDto?.let { mapManager.showDriverMarker(it.lat, it.lng) }
    }

    fun showArrivedAtPickupRide(response: TrackRideResponse) {
        setDiscountedPrice(bottomDetailsView.rideDetailsPrice, response.ride.price, response.ride.discount.toInt())
        populateDriverInfoView(response.ride.status.uiName, response.driverDto)
        response.driverDto?.let { mapManager.showDriverMarker(it.lat, it.lng) }
    }

    fun showPassengerOnBoardRide(response: TrackRideResponse) {
        setDiscountedPrice(bottomDetailsView.rideDetailsPrice, response.ride.price, response.ride.discount.toInt())
        populateDriverInfoView(response.ride.status.uiName, response.driverDto)
        response.driverDto?.let { mapManager.showDriverMarker(it.lat, it.lng) }
    }

    fun showArrivedAtDestinationRide(response: TrackRideResponse) {
        setDiscountedPrice(bottomDetailsView.rideDetailsPrice, response.ride.price, response.ride.discount.toInt())
        populateDriverInfoView(response.ride.status.uiName, response.driverDto)
        response.driverDto?.let { mapManager.showDriverMarker(it.lat, it.lng) }
    }

    /**
     * Resets every section of the bottom panel, then shows the driver details. Each status update
     * therefore redraws the whole panel from the given driver, and a null driver leaves empty text
     * fields.
     */
    private fun populateDriverInfoView(driverStatus: String?, driver: TrackRideDriverDto?) {
        rideEndLayout.visibility = View.GONE
        bottomDetailsView.visibility = View.VISIBLE
        bottomDetailsView.finalizing_details.visibility = View.GONE
        bottomDetailsView.promoCodeLayout.visibility = View.GONE
        bottomDetailsView.cancelRideTopButton.visibility = View.GONE
        bottomDetailsView.driverDetailsLayout.visibility = View.GONE
        bottomDetailsView.waitingForDriverInclude.visibility = View.GONE
        driverDetailsLayout.visibility = View.VISIBLE
        // Trims the name and removes line breaks, so " Ali\nAhmed " becomes "AliAhmed".
        driverDetailsLayout.driver_name.text = driver?.name?.trim()?.replace(Regex("[\n\r]"), "")
        driverDetailsLayout.driver_phone.text = driver?.phone
        driverDetailsLayout.driver_car.text = driver?.vehicle
        populateDriverPlate(driver?.plate ?: "")
        ride_driver_status.text = driverStatus
        // Picasso shows the placeholder while the image loads; without an image URL the
        // placeholder is set directly.
        if (!driver?.image.isNullOrEmpty()) {
            Picasso.with(this)
                    .load(driver?.image)
                    .placeholder(R.drawable.driver_placeholder)
                    .into(driverImage)
        } else {
            driverImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.driver_placeholder))
        }
        // The listener is replaced on every update, so it dials the phone number of the most
        // recent driver passed in.
        callDriverLayout.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:" + driver?.phone)
            this.startActivity(intent)
        }
    }

    /**
     * If either value is null, the text view is left unchanged.
     */
    private fun setDiscountedPrice(textView: TextView, priceBeforeDiscount: Int?, discount: Int?) {
        if (priceBeforeDiscount != null && discount != null) {
            if (discount > 0) {
                // With price 1500 and discount 200, the string is formatted with 1500 and 1300,
                // and characters 0 to 4 (the digits of 1500) are struck through. This relies on
                // the formatted string starting with the original price.
                textView.setText(getString(R.string.discounted_price_sdg, priceBeforeDiscount, (priceBeforeDiscount - discount), Constants.BASE_CURRENCY), TextView.BufferType.SPANNABLE)
                val spannableText = textView.text as Spannable
                spannableText.setSpan(StrikethroughSpan(), 0, priceBeforeDiscount.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                // A discount of zero or below shows only the plain price.
                textView.text = getString(R.string.price_sdg, priceBeforeDiscount, Constants.BASE_CURRENCY)
            }
        }
    }

    private fun populateDriverPlate(plate: String) {
        // An empty string is shown when the driver or the plate is missing.
        driverPlateNumbersEnglish.text = plate
    }

    fun showConnectionErrorDialog() {
        alert {
            message = getString(R.string.connection_error)
            positiveButton(R.string.retry) {
                // The retry button asks the presenter to refresh again, so repeated failures
                // reopen this dialog.
                presenter.updateRideWithDialog()
            }
        }.show()
    }

    fun showWrongRideIdDialog() {
        alert {
            message = getString(R.string.wrong_ride_id)
            positiveButton(R.string.done) {
                // Closing the dialog ends the activity, because without a booking key there is
                // nothing to track.
                finish()
            }
        }.show()
    }
}
