/*
 * Shows one past ride, which arrives as a JSON string in the intent's "ride" extra and is parsed
 * once in onCreate into rideDetails, the field every later handler reads. onCreate binds the
 * layout and toolbar, then showRideDetails fills the views and wires the rate and resume buttons.
 * The options menu's duplicate item hands the same ride to a lazily built duplicate-order dialog,
 * whose onCreate is called during activity creation. Resuming writes the ride into persistent
 * global state and restarts the ride-requesting screen as a fresh task.
 */
package com.garvovik.letsgo.car.passenger.previous_rides

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.google.gson.Gson
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.makeGone
import com.garvovik.letsgo.car.passenger.commons.makeVisible
import com.garvovik.letsgo.car.passenger.commons.utils.obtainViewModel
import com.garvovik.letsgo.car.passenger.databinding.ActivitySelectedRequestBinding
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingActivity
import com.garvovik.letsgo.car.passenger.riderequesting.ridecompleted.RateDriverDialog
import com.squareup.picasso.Picasso
import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PreviousRideDetails : AppCompatActivity() {
    /**
     * Set in onCreate before any view or menu handler can read it, so lateinit access never
     * precedes assignment in the paths shown.
     */
    private lateinit var rideDetails: RideWithDriverDTO



    private val duplicateOrderDialog by lazy { DuplicateOrderDialog(this, layoutInflater, obtainViewModel(DuplicateOrderViewModel::class.java)) }
    private val viewModel by lazy { this.obtainViewModel(RideDetailsViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The launching intent must carry "ride" as a String, because a missing extra or a value
        // of another type makes this cast throw.
        val rideString = intent?.extras?.get("ride") as String
        rideDetails = Gson().fromJson(rideString, RideWithDriverDTO::class.java)

        // Defaults to false when either the flag or the whole extras bundle is absent.
        val timedOutView = intent.extras?.getBoolean("timedOutView", false) ?: false

        val binding: ActivitySelectedRequestBinding = DataBindingUtil
                .setContentView(this, R.layout.activity_selected_request)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val toolbar = binding.toolbar
        toolbar.title = getString(R.string.ride_details)
        toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        showRideDetails(binding, rideDetails)
        // This first access builds the lazy dialog and its view model, after the content view is
        // already set.
        duplicateOrderDialog.onCreate()

        if (timedOutView) {
            findViewById<LinearLayout>(R.id.passengerInfoLayout).makeVisible()
            findViewById<TextView>(R.id.passengerPhone).setOnClickListener {
                val callIntent = Intent(Intent.ACTION_DIAL).apply {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    data = Uri.parse("tel:${rideDetails.passengerPhone}")
                }
                startActivity(callIntent)
            }
        } else {
            findViewById<LinearLayout>(R.id.passengerInfoLayout).makeGone()
        }

    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.ride_details_menu, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.duplicate_order_item -> {
                // Returning true marks the item as handled; every other item, including home,
                // falls through to the superclass.
                duplicateOrderDialog.show(rideDetails)
                true
            }
            else -> super.onOptionsItemSelected(item)

        }
    }

    @SuppressLint("SetTextI18n")
    private fun showRideDetails(binding: ActivitySelectedRequestBinding, rideDetails: RideWithDriverDTO) {

        binding.rideData = rideDetails

        // A null price means metered; otherwise currency and price are joined by a space, so
        // currency "USD" and price 12 give "USD 12".
        binding.ridePrice.text = if (rideDetails.price == null) "Metered"
        else "${rideDetails.currency} ${rideDetails.price}"

        binding.cancelledAfterOnTheWayIndicator.visibility =
                if (rideDetails.cancelledAfterOtw) View.VISIBLE
                else View.GONE

        binding.carTypeTextView.text = rideDetails.carType



        binding.rateDriver.setOnClickListener {
            showRating(rideDetails)
        }

        val relativeTime = DateUtils.getRelativeTimeSpanString(rideDetails.time,
                System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS)

        // The ride time is treated as epoch milliseconds and formatted with a fixed US-locale
        // 24-hour pattern in the device's default time zone.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
        val rideDate = Date(rideDetails.time)

        binding.rideTime.text = formatter.format(rideDate)

        // Rating is offered for completed rides, and also terminatedByDriver ones for call-center
        // accounts, only while the ride has no rating; a completed ride with a null rating shows
        // the button, the same ride once rated hides it.
        var acceptedRideStatuses = arrayListOf(RideDetails.DriverStatuses.completed)
        if (viewModel.isCallCenterAccount()) {
            acceptedRideStatuses.add(RideDetails.DriverStatuses.terminatedByDriver)
        }

        if (acceptedRideStatuses.contains(rideDetails.status) && rideDetails.rating == null) {
            binding.rateDriver.visibility = View.VISIBLE
        } else
            binding.rateDriver.visibility = View.GONE

        // The when is used as a value without an else, so it must cover every DriverStatuses
        // value; a new status will not compile until it gets a color here.
        binding.rideStatus.setTextColor(ContextCompat.getColor(this, when (rideDetails.status) {
            RideDetails.DriverStatuses.pending, RideDetails.DriverStatuses.notRequested -> R.color.md_orange_500
            RideDetails.DriverStatuses.accepted -> R.color.md_light_blue_500
            RideDetails.DriverStatuses.onTheWay, RideDetails.DriverStatuses.arrivedAtPickup, RideDetails.DriverStatuses.passengerOnBoard, RideDetails.DriverStatuses.arrivedAtDestination -> R.color.md_blue_500
            RideDetails.DriverStatuses.cancelled, RideDetails.DriverStatuses.timedout -> R.color.md_red_500
            RideDetails.DriverStatuses.completed -> R.color.md_green_500
            RideDetails.DriverStatuses.terminatedByDriver -> R.color.md_red_600
        }))

        // Resume is offered for every status except cancelled, completed and timedout, so
        // terminatedByDriver and notRequested rides still show it.
        binding.resumeRide.visibility = if (rideDetails.status != RideDetails.DriverStatuses.cancelled &&
                rideDetails.status != RideDetails.DriverStatuses.completed &&
                rideDetails.status != RideDetails.DriverStatuses.timedout) View.VISIBLE else View.GONE

        binding.resumeRide.setOnClickListener {
            // The current ride and driver are replaced from this DTO, while discount and route
            // fields are zeroed so nothing from an earlier session carries over.
            GlobalFactory.getPersistentGlobalState().apply {
                currentRide = rideDetails.getRideDetails()
                discount = 0
                driverData = rideDetails.getDriverDetails()
                routePoints = arrayListOf()
                routeDistance = 0f
                routeDuration = 0.0
            }
            finish()
            // newTask with clearTask empties the back stack, making the ride-requesting screen the
            // root of a new task.
            startActivity(intentFor<RideRequestingActivity>().newTask().clearTask())

        }


        // A null or empty URL skips Picasso and sets the placeholder directly; otherwise the
        // placeholder shows until the image loads.
        if (!rideDetails.driverImageUrl.isNullOrEmpty()) {
            Picasso.with(this).load(rideDetails.driverImageUrl).placeholder(ContextCompat.getDrawable(this, R.drawable.driver_placeholder)).into(binding.driverImage)
        } else {
            binding.driverImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.driver_placeholder))
        }



    }

    @SuppressLint("InflateParams")
    fun showRating(ride: RideWithDriverDTO) {
        // The callback hides the rateDriver view; RateDriverDialog decides when it is invoked.
        val ratingDialog = RateDriverDialog(this, layoutInflater, ride, { findViewById<TextView>(R.id.rateDriver).visibility = View.GONE })
        ratingDialog.show()

    }

}
