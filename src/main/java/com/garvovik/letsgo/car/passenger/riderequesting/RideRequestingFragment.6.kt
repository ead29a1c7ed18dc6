package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.makeGone
import com.garvovik.letsgo.car.passenger.commons.makeVisible
import com.garvovik.letsgo.car.passenger.databinding.FragmentRideRequestingBinding
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.fragment_ride_requesting.*
import kotlinx.android.synthetic.main.fragment_ride_requesting.view.*
import java.util.Timer
import java.util.TimerTask
import kotlin.reflect.KFunction

class RideRequestingFragment : Fragment(), RideRequestingView {
    fun populateDriverInfoView(driverStatusEnum: RideDetails.DriverStatuses, showCancelButton: Boolean = true, isCancellingReasonMandatory: Boolean = true) {
        // Clear views left from the previous state before showing this state's set.
        hideAll()
        makeVisible(bottomDetailsView, ridePriceWithCancelLayout, shareRideLayout, ridePriceWithDriverStatus)

        makeGone(binding.bottomView)

        mapManager.updateRidePointsMarkers()
        //add polyline between two parties
        mapManager.showRoute()


        driver = rideRequestingPresenter.getDriverData()

        rideDetailsPrice.setDiscountedPrice()
        mapManager.moveCameraToDriverLocation(driverStatusEnum, rootBottomRideView.height, 0)

        rideBookingKey.text = rideRequestingPresenter.getRideBookingKey()
        ride_driver_status.text = driverStatusEnum.uiName
        driver_status_view.visibility = View.VISIBLE

        driverDetailsLayout.visibility = View.VISIBLE
        // Newlines are removed so the name stays on one line.
        driverDetailsLayout.driver_name.text = driver?.name?.trim()?.replace(Regex("[\n\r]"), "")
        driverDetailsLayout.driver_phone.text = driver?.phone
        driverDetailsLayout.driver_car.text = driver?.vehicle

        // A missing plate becomes an empty string, which clears any previously shown plate.
        populateDriverPlate(driver?.plate ?: "")
        if (!driver?.driverImageUrl.isNullOrEmpty())
            Picasso.with(driverDetailsLayout.context)
                    .load(driver?.driverImageUrl)
                    .placeholder(R.drawable.driver_placeholder)
                    .into(driverDetailsLayout.findViewById<CircleImageView>(R.id.driverImage))
        else {
            driverDetailsLayout.findViewById<CircleImageView>(R.id.driverImage).driverImage.setImageDrawable(ContextCompat.getDrawable(driverDetailsLayout.context, R.drawable.driver_placeholder))
        }

        // Cancelling counts as after acceptance for accepted, onTheWay and arrivedAtPickup.
        setUpCancelAndCallDriverOnClickListeners(showCancelButton, isCancellingReasonMandatory,
                driverStatusEnum in listOf(RideDetails.DriverStatuses.accepted, RideDetails.DriverStatuses.onTheWay, RideDetails.DriverStatuses.arrivedAtPickup))

        // Location is polled only while the driver is heading to or waiting at pickup. Any other
        // status stops the existing poller.
        if (driverStatusEnum == RideDetails.DriverStatuses.onTheWay || driverStatusEnum == RideDetails.DriverStatuses.arrivedAtPickup) {
            startPollingDriverLocation()
        } else driverLocationTimer?.cancel()
        rightPriceAndDriverStatusView()
    }

    private lateinit var binding: FragmentRideRequestingBinding
    private var driverLocationTimer: Timer? = null
    var isRequireReason = false
    private var driver: DriverDto? = null

    private fun rightPriceAndDriverStatusView() {
        val infoViewLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        infoViewLayoutParams.weight = 1f
        infoViewLayoutParams.gravity = Gravity.CENTER
        // The -72 px bottom margin pulls the next view up to overlap this one.
        infoViewLayoutParams.setMargins(0, 0, 0, -72)
        ridePriceWithDriverStatus.layoutParams = infoViewLayoutParams
    }

    // Polls the driver's last known location every 5 seconds
    private fun startPollingDriverLocation() {
        // Cancel any running timer first, since this runs on every status update. Without it, each
        // call would add another poller in parallel.
        driverLocationTimer?.cancel()
        driverLocationTimer = Timer()
        // The first poll runs immediately (delay 0), then every 5000 ms on the Timer's own
        // background thread, not the main thread.
        driverLocationTimer?.schedule(object : TimerTask() {
            override fun run() {
                rideRequestingPresenter.getLastKnownDriverLocation()
            }
        }, 0, 5000)
    }

    fun populateDriverPlate(plate: String) {
        driverPlateNumbersEnglish.text = plate
    }

    override fun startTrackingOpenRide() {
        populateDriverInfoView(RideDetails.DriverStatuses.accepted, isCancellingReasonMandatory = false)
    }

    override fun unCompletableRide(getDriverStatus: KFunction<RideDetails.DriverStatuses>) {
        // The cast only succeeds when getDriverStatus is a reference taking no arguments.
        // Otherwise it throws ClassCastException.
        populateDriverInfoView((getDriverStatus as () -> RideDetails.DriverStatuses)(), isCancellingReasonMandatory = true)
    }

    override fun unCompletableOpenRide(getDriverStatus: KFunction<RideDetails.DriverStatuses>) {
        populateDriverInfoView((getDriverStatus as () -> RideDetails.DriverStatuses)(), isCancellingReasonMandatory = true)
    }

    override fun rideCompleted() {
        showRideCompletedDialog()
    }
    override fun rideCompletable(getDriverStatus: KFunction<RideDetails.DriverStatuses>) {
        // The positional false binds to showCancelButton, so the cancel button is hidden and
        // isCancellingReasonMandatory keeps its default of true.
        populateDriverInfoView((getDriverStatus as () -> RideDetails.DriverStatuses)(), false)
    }

    override fun openRideCompleted() {
        showRideCompletedDialog()
    }

    override fun openRideCompletable(getDriverStatus: KFunction<RideDetails.DriverStatuses>) {
        populateDriverInfoView((getDriverStatus as () -> RideDetails.DriverStatuses)(), false)
    }

    private fun setUpCancelAndCallDriverOnClickListeners(showCancelButton: Boolean, isMandatory: Boolean, isAfterAcceptance: Boolean) {
        if (showCancelButton)
            makeVisible(cancelRideTopButton)
        else makeGone(cancelRideTopButton)

        cancelRideTopButton.setOnClickListener {
            onCancelRideCalled(isMandatory, isAfterAcceptance)
        }

        callDriverLayout.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            // driver is read at tap time, so the number comes from the latest
            // populateDriverInfoView call. driver must be non-null by then or this throws.
            intent.data = Uri.parse("tel:${driver!!.phone}")
            startActivity(intent)
        }
    }

    val pickDest: View.OnClickListener = View.OnClickListener {
        val intent = PickDestinationActivity
                .getForResult(requireContext(), PickDestinationActivity.pickDestination)
                .setHint("أدخل مكان التحميل/النزول")
                .setPlaceType(PickDestinationActivity.PlaceType.dest)
                .getIntent()
        // Both listeners share PICK_DEST_INTENT_CODE, so the request code alone can't tell their
        // results apart.
        this.startActivityForResult(intent, RequestRideFragment.PICK_DEST_INTENT_CODE)
    }

    val addDest: View.OnClickListener = View.OnClickListener {
        val intent = PickDestinationActivity
                .getForResult(requireContext(), PickDestinationActivity.addDestination)
                .setHint("أدخل مكان التحميل/النزول")
                .setPlaceType(PickDestinationActivity.PlaceType.dest)
                .getIntent()
        this.startActivityForResult(intent, RequestRideFragment.PICK_DEST_INTENT_CODE)
    }
}
