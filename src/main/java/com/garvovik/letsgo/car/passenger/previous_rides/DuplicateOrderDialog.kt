/*
 * Shows a non-cancelable dialog for repeating a past ride, and switches its panels as the
 * DuplicateOrderViewModel's uiState changes. onCreate registers the observer. show inflates a
 * fresh view, wires the buttons and asks the view model to calculate a price, which moves the
 * state toward OrderConfirmation. Confirm calls reorderRide with the view model's price token.
 * Complete resets the persistent global ride state and restarts ride requesting as a new task.
 */
package com.garvovik.letsgo.car.passenger.previous_rides

import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.makeGone
import com.garvovik.letsgo.car.passenger.commons.makeVisible
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingActivity
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingPresenter
import org.jetbrains.anko.intentFor

class DuplicateOrderDialog(private val activity: AppCompatActivity,
                           private val inflater: LayoutInflater,
                           private val viewModel: DuplicateOrderViewModel) {

    /**
     * This stays null until show runs, and every lookup goes through ?., so state changes that
     * arrive earlier update nothing.
     */
    private var dialogView: View? = null
    private var alertDialog: AlertDialog? = null
    private var rideDetails: RideWithDriverDTO? = null

    fun onCreate() {
        viewModel.uiState.observe(activity, Observer {
            onUiChanged(it)
        })
    }

    private fun onUiChanged(uiState: DuplicateOrderUiState?) {
        if (uiState != null) {
            // All four panels are hidden first, so each state leaves exactly one visible: the
            // progress bar, the controls, the success layout or the error layout. A null state
            // changes nothing.
            makeGone(
                dialogView?.findViewById(R.id.reorderProgressBar),
                dialogView?.findViewById(R.id.reorderSuccessfullLayout),
                dialogView?.findViewById(R.id.reorderErrorLayout),
                dialogView?.findViewById(R.id.reorderUiControls)
            )
            when (uiState) {
                DuplicateOrderUiState.Loading -> {
                    makeVisible(dialogView?.findViewById(R.id.reorderProgressBar))
                }
                DuplicateOrderUiState.OrderConfirmation -> showConfirmationDialog()
                DuplicateOrderUiState.Successful -> makeVisible(dialogView?.findViewById(R.id.reorderSuccessfullLayout))
                DuplicateOrderUiState.Error -> makeVisible(dialogView?.findViewById(R.id.reorderErrorLayout))
            }
        }
    }

    private fun showConfirmationDialog() {
        // Only two-point rides get the ongoing rides line, the phone and the price figures; any
        // other ride type shows the metered ride text instead.
        if (rideDetails?.rideType == RideDetails.RideType.twoPointRide) updateDialogData()
        else dialogView?.findViewById<TextView>(R.id.reorderPriceTextView)?.setText(R.string.metered_ride)
        makeVisible(dialogView?.findViewById(R.id.reorderUiControls))
    }

    private fun updateDialogData() {
        // Each pair is rendered second value first, and joinToString separates them with ", ". For
        // example, a pair (A, 2) becomes "2 A ride(s)".
        if(viewModel.passengerOngoingRides.isEmpty()) dialogView?.findViewById<TextView>(R.id.passengerCurrentRidesTextView)?.setText("There are no ongoing rides!")
        else dialogView?.findViewById<TextView>(R.id.passengerCurrentRidesTextView)?.setText("There are " + viewModel.passengerOngoingRides.joinToString { "${it.second} ${it.first} ride(s)" })
        // When the phone is known, tapping it opens the dialer through ACTION_DIAL with a tel:
        // URI, which does not place the call itself.
        if(viewModel.passengerPhone == null) dialogView?.findViewById<TextView>(R.id.passengerPhoneTextView)?.visibility = View.GONE
        else {
            dialogView?.findViewById<TextView>(R.id.passengerPhoneTextView)?.visibility = View.VISIBLE
            dialogView?.findViewById<TextView>(R.id.passengerPhoneTextView)?.text = viewModel.passengerPhone
            dialogView?.findViewById<TextView>(R.id.passengerPhoneTextView)?.setOnClickListener {
                dialogView?.context?.startActivity(
                    Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:${viewModel.passengerPhone}")
                    )
                )
            }
        }
        // Without price data, the method stops here and the price view keeps its layout text.
        val priceData = viewModel.priceData ?: return
        val totalPrice = priceData.payablePrice
        val totalDiscount = priceData.totalDiscount
        val currency = priceData.currencyName
        // Example: with a payable price of 80, a discount of 20 and currency X, the text is "100
        // 80 X", and the first 3 characters ("100") are struck through. SPANNABLE is needed so
        // that the stored text can be cast to Spannable and styled in place.
        if (totalDiscount > 0) {
            dialogView?.findViewById<TextView>(R.id.reorderPriceTextView)
                ?.setText("${totalPrice + totalDiscount} $totalPrice $currency", TextView.BufferType.SPANNABLE)
            val string = dialogView?.findViewById<TextView>(R.id.reorderPriceTextView)?.text as Spannable
            string.setSpan(StrikethroughSpan(), 0,
                "${totalPrice + totalDiscount}".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else dialogView?.findViewById<TextView>(R.id.reorderPriceTextView)?.text = "$totalPrice $currency"
    }
    /**
     * Each call builds a new view and dialog, replacing the references held before. Because the
     * dialog is not cancelable, it closes only through the cancel button or a tap on the error
     * layout.
     */
    fun show(rideDetails: RideWithDriverDTO) {
        this.rideDetails = rideDetails
        val builder = AlertDialog.Builder(activity)
        dialogView = inflater.inflate(R.layout.dialog_duplicate_order, null)
        builder.setView(dialogView)
        builder.setCancelable(false)
        dialogView?.findViewById<Button>(R.id.reorderCancelButton)?.setOnClickListener { dismissDialog() }
        dialogView?.findViewById<Button>(R.id.reorderConfirmButton)?.setOnClickListener { onConfirmButtonClicked() }
        dialogView?.findViewById<Button>(R.id.reorderCompleteButton)?.setOnClickListener { onComplete() }
        dialogView?.findViewById<LinearLayout>(R.id.reorderErrorLayout)?.setOnClickListener { dismissDialog() }
        alertDialog = builder.create()
        alertDialog?.show()
        // The price request comes after the view exists, so the states it produces find their
        // views.
        viewModel.calculatePrice(rideDetails)
    }

    private fun onConfirmButtonClicked() {
        // Nothing is sent when show has not run or the ride has no id.
        rideDetails?.rideId?.let {
            viewModel.reorderRide(it, viewModel.priceToken)
        }
    }

    private fun onComplete() {
        // The current ride, the driver and the request screen's state are reset before
        // relaunching, so ride requesting starts again at choosing a pickup point.
        GlobalFactory.getPersistentGlobalState().apply {
            currentRide = RideDetails()
            driverData = null
            rideRequestingPresenterUIState = RideRequestingPresenter.UISTATES.SET_PICKUP_POINT

            activity.startActivity(activity.intentFor<RideRequestingActivity>().apply {
                // Together with CLEAR_TASK, this clears the existing back stack, leaving
                // RideRequestingActivity as the only activity. The finish call then closes the
                // current activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            })
            activity.finish()
        }
    }

    private fun dismissDialog() {
        // The dialog is dismissed only while it is showing, so repeated taps do nothing.
        alertDialog?.takeIf { it.isShowing }?.dismiss()
    }
}
