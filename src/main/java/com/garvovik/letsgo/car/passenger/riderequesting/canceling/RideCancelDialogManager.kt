/*
 * Shows a dialog in which the passenger picks a reason for cancelling a ride, then hands that
 * reason to a callback and closes the dialog. showDialog must run first: it stores the callback
 * and the mandatory flag, inflates the view and wires the radio buttons. Clicking a radio button
 * records the chosen reason and reveals the submit button. Submitting reads that recorded state
 * and either calls back or asks for a reason with a toast.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.canceling

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.garvovik.letsgo.car.passenger.R

class RideCancelDialogManager(private val context: Context, private val inflater: LayoutInflater) {

    private var alertDialog: AlertDialog? = null

    /**
     * Created anew by each showDialog call; the click handlers and onSubmitReasonClicked look up
     * their views in it.
     */
    private var dialogView: View? = null

    /**
     * Replaced on each showDialog call. Each submit path invokes it at most once before
     * dismissing.
     */
    private var cancelRide: ((cancellationReason: String) -> Unit)? = null

    /**
     * Holds the last radio choice. showDialog resets neither this nor isOther, so a choice from an
     * earlier showing is still held when the dialog is shown again.
     */
    private var cancellationReason: String? = null

    private var isOther: Boolean = false

    private var isMandatory: Boolean = false

    fun showDialog(isMandatory: Boolean, isAfterAcceptance: Boolean, cancelRide: (String) -> Unit) {
        this.cancelRide = cancelRide
        this.isMandatory = isMandatory
        val builder = AlertDialog.Builder(context)
        dialogView = inflater.inflate(R.layout.cancellation_dialog, null)
        builder.setView(dialogView)
        builder.setCancelable(true)
        // When a reason is mandatory, the submit button stays hidden until a radio button is
        // clicked (see onRadioButtonClicked).
        if(isMandatory) dialogView?.findViewById<Button>(R.id.cancelRideButton)?.visibility = View.GONE
        else  dialogView?.findViewById<Button>(R.id.cancelRideButton)?.visibility = View.VISIBLE
        // Reasons 3 to 5 are made visible only after acceptance, and reason 2 only before it. The
        // other buttons keep their layout visibility.
        if (isAfterAcceptance) {
            dialogView?.findViewById<RadioButton>(R.id.cancellationReason3)?.visibility = View.VISIBLE
            dialogView?.findViewById<RadioButton>(R.id.cancellationReason4)?.visibility = View.VISIBLE
            dialogView?.findViewById<RadioButton>(R.id.cancellationReason5)?.visibility = View.VISIBLE
        } else {
            dialogView?.findViewById<RadioButton>(R.id.cancellationReason2)?.visibility = View.VISIBLE
        }
        dialogView?.findViewById<EditText>(R.id.otherReasonEditText)?.visibility = View.GONE

        dialogView?.findViewById<Button>(R.id.cancelRideButton)?.setOnClickListener{ onSubmitReasonClicked() }

        // Reasons 1 and 2 send fixed keys, while reasons 3 to 6 send localized strings from
        // resources.
        dialogView?.findViewById<RadioButton>(R.id.cancellationReason1)?.setOnClickListener {
            onRadioButtonClicked("JustTrying")
        }
        dialogView?.findViewById<RadioButton>(R.id.cancellationReason2)?.setOnClickListener {
            onRadioButtonClicked("WaitedTooLong")
        }
        dialogView?.findViewById<RadioButton>(R.id.cancellationReason3)?.setOnClickListener {
            onRadioButtonClicked(context.getString(R.string.captain_is_far))
        }
        dialogView?.findViewById<RadioButton>(R.id.cancellationReason4)?.setOnClickListener {
            onRadioButtonClicked(context.getString(R.string.captain_asked_me_to_cancel))
        }
        dialogView?.findViewById<RadioButton>(R.id.cancellationReason5)?.setOnClickListener {
            onRadioButtonClicked(context.getString(R.string.car_is_not_suitable))
        }
        dialogView?.findViewById<RadioButton>(R.id.cancellationReason6)?.setOnClickListener {
            onRadioButtonClicked(context.getString(R.string.i_want_to_change_booking_info))
        }

        alertDialog = builder.create()
        alertDialog?.show()
    }

    /**
     * Records the choice and makes the submit button visible. The free-text field is shown only
     * when isOther is true and hidden otherwise.
     */
    private fun onRadioButtonClicked(cancellationReason: String, isOther: Boolean = false) {
        this.cancellationReason = cancellationReason
        this.isOther = isOther
        dialogView?.findViewById<Button>(R.id.cancelRideButton)?.visibility = View.VISIBLE
        if (isOther)
            dialogView?.findViewById<EditText>(R.id.otherReasonEditText)?.visibility = View.VISIBLE
        else
            dialogView?.findViewById<EditText>(R.id.otherReasonEditText)?.visibility = View.GONE
    }

    /**
     * When no reason is mandatory, the callback runs even if nothing was chosen, with an empty
     * string. When a reason is mandatory and none was chosen, a toast is shown and the dialog
     * stays open. Otherwise the radio reason, or the typed text when isOther is set, is passed on
     * and the dialog is dismissed.
     */
    private fun onSubmitReasonClicked() {
        if (isMandatory.not()) {
            if (isOther) {
                // The free text is read at submit time, so whatever is in the field at that moment
                // is what gets sent.
                val reasonText = dialogView?.findViewById<EditText>(R.id.otherReasonEditText)?.text?.toString() ?: ""
                cancelRide?.invoke(reasonText)
                dismiss()
                return
            } else {
                cancelRide?.invoke(cancellationReason ?: "")
                dismiss()
                return
            }
        } else {
            if (cancellationReason == null) {
                val message = context.getString(R.string.submit_valid_reason)
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                return
            } else {
                if (isOther) {
                    val reasonText = dialogView?.findViewById<EditText>(R.id.otherReasonEditText)?.text?.toString() ?: ""
                    cancelRide?.invoke(reasonText)
                    dismiss()
                } else {
                    cancelRide?.invoke(cancellationReason ?: "")
                    dismiss()
                }
            }
        }
    }

    /**
     * Does nothing if showDialog has not yet created a dialog or the dialog is no longer showing.
     */
    fun dismiss() {
        if (alertDialog != null && (alertDialog as AlertDialog).isShowing)
            (alertDialog as AlertDialog).dismiss()
    }

    enum class CancellationReason(val persistenceName: String) {
        WrongBooking("WrongBooking"),
        PriceIsExpensive("PriceIsExpensive"),
        DriverIsFar("DriverIsFar"),
        DriverDidNotCall("DriverDidNotCall"),
        AnotherDriverCalled("AnotherDriverCalled"),
        Other("");

        companion object {
            /**
             * Returns the first constant, in declaration order, whose persistenceName equals the
             * name, or null when none matches.
             */
            fun findByPersistenceName(name: String): CancellationReason? {
                return values().find { it.persistenceName == name }
            }
        }
    }
}
