package com.garvovik.letsgo.car.passenger.riderequesting

import android.text.Spannable
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.makeGone
import com.garvovik.letsgo.car.passenger.commons.makeVisible
import com.garvovik.letsgo.car.passenger.commons.numbersToEnglish
import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyLog
import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyProgressDialog
import java.text.DateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.math.min
import org.jetbrains.anko.alert

class RideRequestingFragment : Fragment(), RideRequestingView {

    private var driver: DriverDto? = null

    companion object {
        private val TAG: String = RideRequestingFragment::class.java.simpleName
    }

    private fun isPointFavorite(point: RideDetails.SelectedPoint): Boolean {
        // A point counts as a favorite only when a saved favorite has an equal pointLatLng.
        return GlobalFactory.getPersistentGlobalState()
                .favorites
                .filter { it.pointLatLng == point.pointLatLng }
                .isNotEmpty()
    }


    private fun setDiscountedPrice(calculatePriceTextView: TextView) {
        Log.d("calculating", "setDiscountedPrice")
        val price = rideRequestingPresenter.price
        // Until the presenter has a price, a placeholder is shown and no formatting is attempted.
        if (price == null) {
            calculatePriceTextView.text = getString(R.string.calculating)
            return
        }
        val (baseFare, discount) = price
        if (discount > 0){
            // The undiscounted price is rebuilt from the two parts, e.g. baseFare 80 and discount
            // 20 give 100, so the first three characters get struck through. This relies on the
            // format string starting with fullValue.
            val fullValue = baseFare + discount
            val str = getString(R.string.discounted_price_sdg, fullValue,baseFare,price.currencyName)

            // The SPANNABLE buffer type is what lets the text be cast to Spannable for the
            // strikethrough span below.
            calculatePriceTextView.setText(str.numbersToEnglish(), TextView.BufferType.SPANNABLE)
            // Strike through the undiscounted price at the start of the text
            (calculatePriceTextView.text as Spannable).setSpan(StrikethroughSpan(), 0, fullValue.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return
        }


        calculatePriceTextView.text = getString(R.string.price_sdg, baseFare, price.currencyName).numbersToEnglish()
    }

    override fun openRideFinalizingDetails() {
        // The listener is registered before the views are shown and populated, so the camera moves
        // to the route after layout.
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
        // The price line reads as a metered ride until a calculated price replaces it.
        requireView().findViewById<TextView>(R.id.rideDetailsPrice).text = getString(R.string.metered_ride)
        updateRideNote()
        requireView().findViewById<TextView>(R.id.ride_time).text = getTimeString()


        requireView().findViewById<TextView>(R.id.ride_time).requestLayout()
        setAdditionalDetailsOnClickListeners()
    }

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

        activity?.alert(getString(R.string.time_selection_message), null, showTimePickerListener(this))?.show()
    }


    override fun updateRideTime() {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("Africa/Nouakchott"))
        // Seconds are set to zero so the stored time falls on the picked minute.
        calendar.set(timeSelector.year, timeSelector.month, timeSelector.day, timeSelector.hour, timeSelector.minute, 0)
        rideRequestingPresenter.rideTime = calendar.timeInMillis.toString()

        requireView().findViewById<TextView>(R.id.ride_time)
                .text = getTimeString(calendar.time)
        requireView().findViewById<TextView>(R.id.ride_time).requestLayout()
        // The price is recalculated for the newly chosen time.
        rideRequestingPresenter.calculatePrice()
    }

    fun getTimeString(nullableTime: Date? = null): String {
        val time = rideRequestingPresenter.rideTime
        // rideTime holds either the literal "now" or epoch milliseconds as a string, the form
        // written by updateRideTime.
        return if (time != "now") {
            val dateTimeFormatter = DateFormat.getDateTimeInstance()
            // This is the same zone updateRideTime uses to build the calendar, so the shown time
            // matches the picked fields.
            dateTimeFormatter.timeZone = TimeZone.getTimeZone("Africa/Nouakchott")
            dateTimeFormatter.format(Date(time.toLong()))

        } else getString(R.string.change_time)
    }


    override fun showPromoCodeView() {
        promoCodeViewDialog.showPromoCodeDialog()
    }


    override fun showNoteEditor() {
        val initMessage = when (requireView().findViewById<LinearLayout>(R.id.finalizing_details)
                .findViewById<TextView>(R.id.notesTextView).text) {
            // The placeholder text is not handed to the editor as an initial note.
            getString(R.string.note_placeholder) -> ""
            else -> requireView().findViewById<TextView>(R.id.notesTextView).text
        }
        val context = context ?: return
        context.alert(context.getString(R.string.note_placeholder), null, showNoteEditorListener(this, initMessage)).show()
    }


    override fun updateRideNote() {
        requireView().findViewById<LinearLayout>(R.id.finalizing_details)
                .findViewById<TextView>(R.id.notesTextView).text = rideRequestingPresenter.rideNotes?.takeUnless { it.isEmpty() }
                ?: getString(R.string.note_placeholder)

    }

    override fun validatingDetailsUI() {
        MyLog.d(TAG, "Validating Details")
    }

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


    override fun inquireUserAboutAddress() {
        // The progress dialog is dismissed before the address prompt appears over it.
        MyProgressDialog.dismiss()
        // Confirming either the pickup or the destination address passes it to the interactor
        // first and then sends ADDRESS_ADDED. Declining either one sends BACK.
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
        Toast.makeText(context, getString(R.string.invalid_ride_time), Toast.LENGTH_SHORT).show()
    }

    override fun requestedRideSuccessfully() {
        MyLog.d(TAG, "REQUESTED_RIDE_SUCCESSFULLY")
        rideRequestingPresenter.event(RideRequestingPresenter.EVENTS.REQUESTED_RIDE_SUCCESSFULLY)

    }

    override fun waitForDriver() {
        hideAll()
        requireView().findViewById<View>(R.id.bottomDetailsView).makeVisible(




                requireView().findViewById<View>(R.id.waitingForDriverInclude),
                requireView().findViewById<LinearLayout>(R.id.cancelRideTopButton))
        requireView().findViewById<View>(R.id.bottom_view).makeGone()
        requireView().findViewById<TextView>(R.id.rideBookingKey).text = rideRequestingPresenter.rideBookingKey


        mapManager.updateRidePointsMarkers()
        mapManager.showRoute()

        val calculatePriceTextView = requireView().findViewById<TextView>(R.id.rideDetailsPrice)
        setDiscountedPrice(calculatePriceTextView)

        requireView().findViewById<LinearLayout>(R.id.cancelRideTopButton).setOnClickListener { onCancelRideCalled(false, false) }
        addPointToHistory()

    }

    private fun addPointToHistory() {
        val persistentGlobalState = GlobalFactory.getPersistentGlobalState()
        val currentRide = persistentGlobalState.currentRide
        currentRide?.let { rideCreationDto ->

            val pickupPoint = rideCreationDto.pickupPoint

            // Move the pickup point to the front and keep at most five points
            persistentGlobalState.previousPoints
                    .run {
                        // Entries matching the pickup point are removed first, so re-adding it
                        // moves it to the front and never duplicates it.
                        removeAll(addPointToHistoryFilter(pickupPoint))
                        add(0, pickupPoint)
                        // Taking min with lastIndex keeps the range inside a list shorter than
                        // five. After add(0, …) the list has at least one entry, so lastIndex is
                        // never negative. With seven points this keeps indices 0..4.
                        slice(0..min(4, lastIndex)).toTypedArray().run {
                            persistentGlobalState.previousPoints = ArrayList(this.asList())
                        }
                    }

        }
    }

    override fun waitForDriverOpen() {
        // The open variant shows the same waiting state.
        waitForDriver()
    }

    override fun onDriverAccepted(driverData: DriverDto) {
        // The driver is stored before the presenter event so the steps that follow can read it.
        this.driver = driverData
        rideRequestingPresenter.event(RideRequestingPresenter.EVENTS.DRIVER_DATA)
        rideRequestingPresenter.getDriverData()
    }




    override fun startTrackingRide() {

        populateDriverInfoView(RideDetails.DriverStatuses.accepted, false, false)

    }


}
