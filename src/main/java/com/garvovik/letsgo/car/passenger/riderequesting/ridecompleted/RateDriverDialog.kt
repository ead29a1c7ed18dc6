/*
 * Shows the end-of-ride dialog where the passenger picks one of five emoji ratings, optionally
 * picks or types a reason, and sends it through RateDriverViewModel. show() inflates the layout,
 * fills in the ride details and wires every listener through showRideDetails, then opens the
 * dialog and attaches observers. The click and checked-change listeners write rating,
 * selectedReason and isRequireReason, and the submit handler reads them. The two radio groups act
 * as one reason list, because checking a button in one group clears the other group. The dialog
 * closes on Cancel or when the view model reports a successful rating.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.ridecompleted

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.numbersToEnglish
import com.garvovik.letsgo.car.passenger.commons.utils.obtainViewModel
import com.garvovik.letsgo.car.passenger.previous_rides.RideWithDriverDTO
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

class RateDriverDialog(
    private val activity: AppCompatActivity,
    private val inflater: LayoutInflater,
    val ride: RideWithDriverDTO,
    private val onRated: () -> Unit
) {
    /**
     * Created on first access, which happens inside show() through the isCallCenterAccount check
     * in showRideDetails.
     */
    private val viewModel by lazy {
        activity.obtainViewModel(RateDriverViewModel::class.java)
    }
    private var alertDialog: AlertDialog? = null
    /**
     * Stays 0 until an emoji is tapped; the emoji listeners set it to 1 through 5, and an
     * untouched dialog submits 0 with no reason required.
     */
    var rating = 0f
    var selectedReason: String? = null
    /**
     * True after tapping a 1, 2 or 3 rating, the ratings that reveal the reason list; the submit
     * handler blocks while it is true and no reason is set.
     */
    var isRequireReason = false
    private var dialogView: View? = null

    private var phoneNumber: String? = null
    private var isMale = true

    fun show() {
        val builder = AlertDialog.Builder(activity)
        dialogView = inflater.inflate(R.layout.ride_completed, null)
        builder.setView(dialogView)
        // dialogView was assigned just above, so it is non-null here; listeners are attached
        // before the dialog is created.
        showRideDetails(dialogView!!)
        builder.setNegativeButton(
            activity.getString(R.string.cancel), { _, _ ->
                alertDialog?.dismiss()
            })
        alertDialog = builder.create()
        alertDialog?.show()
        // Runs on every show(); each call first removes the observers left by the previous call.
        setupObservers()
    }

    private fun showRideDetails(dialogView: View) {

        // Call-center accounts get two extra reason entries that are hidden otherwise.
        if (viewModel.isCallCenterAccount()) {
            dialogView.findViewById<TextView>(R.id.special_account_reason_1).visibility = View.VISIBLE
            dialogView.findViewById<TextView>(R.id.special_account_reason_2).visibility = View.VISIBLE
        }
        dialogView.findViewById<TextView>(R.id.driverName).text = ride.driverName
        dialogView.findViewById<TextView>(R.id.price).text =
            numbersToEnglish("${ride.currency} ${ride.price}")
        // A null or empty URL skips Picasso and sets the placeholder directly.
        if (ride.driverImageUrl?.isNotEmpty() == true) {
            Picasso.with(activity)
                .load(ride.driverImageUrl)
                .placeholder(R.drawable.driver_placeholder)
                .into(dialogView.findViewById<CircleImageView>(R.id.driver_image))
        } else {
            dialogView.findViewById<CircleImageView>(R.id.driver_image).setImageDrawable(
                ContextCompat.getDrawable(
                    dialogView.context,
                    R.drawable.driver_placeholder
                )
            )
        }

        // Submit handler. Typed text replaces the reason only when "other" is checked and the text
        // is not empty. Example: rating 2, "other" checked, review left empty, so selectedReason
        // stays the "other" button's label set by the radio listener.
        dialogView.findViewById<TextView>(R.id.arrived_safely).setOnClickListener {
            if (dialogView.findViewById<RadioGroup>(R.id.secondRadioGroup).checkedRadioButtonId == R.id.otherRadioButton) {
                dialogView.findViewById<EditText>(R.id.review).text.toString()
                    .let {
                        if (it != "") {
                            selectedReason = it
                        }
                    }
            }
            // The rating is not sent, and the dialog stays open until a reason exists.
            if (isRequireReason && selectedReason == null) {
                Toast.makeText(
                    dialogView.context,
                    dialogView.context.getString(R.string.please_select_reason),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            // A missing reason is sent as an empty string; the dialog is dismissed only by the
            // ratedSuccessfully observer.
            viewModel.sendRating(rating, selectedReason ?: "", ride)
        }

        dialogView.findViewById<TextView>(R.id.thankYouUser).text = String.format(
            dialogView.context.getString(R.string.thank_you_user),
            GlobalFactory.getPersistentGlobalState().passengerData?.name
        )


        // Ratings 5 and 4 hide the reason list, drop the requirement and clear any chosen reason;
        // ratings 3, 2 and 1 show the list and require a reason but keep one already chosen.
        dialogView.findViewById<ImageView>(R.id.very_happy).setOnClickListener {
            deactivateAllEmojies(dialogView)
            it.isSelected = true
            rating = 5f
            dialogView.findViewById<LinearLayout>(R.id.reviewReasons).visibility = View.GONE
            isRequireReason = false
            clearSelectedReason(dialogView)
        }

        dialogView.findViewById<ImageView>(R.id.happy).setOnClickListener {
            deactivateAllEmojies(dialogView)
            it.isSelected = true
            rating = 4f
            dialogView.findViewById<LinearLayout>(R.id.reviewReasons).visibility = View.GONE
            isRequireReason = false
            clearSelectedReason(dialogView)
        }

        // Unlike the 5 and 4 handlers, this one does not clear a previously picked reason.
        dialogView.findViewById<ImageView>(R.id.normal).setOnClickListener {
            deactivateAllEmojies(dialogView)
            it.isSelected = true
            rating = 3f
            dialogView.findViewById<LinearLayout>(R.id.reviewReasons).visibility =
                View.VISIBLE
            isRequireReason = true
        }

        dialogView.findViewById<ImageView>(R.id.sad).setOnClickListener {
            deactivateAllEmojies(dialogView)
            it.isSelected = true
            rating = 2f
            dialogView.findViewById<LinearLayout>(R.id.reviewReasons).visibility =
                View.VISIBLE
            isRequireReason = true
        }

        dialogView.findViewById<ImageView>(R.id.angry).setOnClickListener {
            deactivateAllEmojies(dialogView)
            it.isSelected = true
            rating = 1f
            dialogView.findViewById<LinearLayout>(R.id.reviewReasons).visibility =
                View.VISIBLE
            isRequireReason = true
        }
        val firstRadioGroup = dialogView.findViewById<RadioGroup>(R.id.firstRadioGroup)
        val secondRadioGroup = dialogView.findViewById<RadioGroup>(R.id.secondRadioGroup)

        firstRadioGroup.setOnCheckedChangeListener(
            onCheckedChangeListener(
                dialogView,
                firstRadioGroup,
                secondRadioGroup
            )
        )
        secondRadioGroup.setOnCheckedChangeListener(
            onCheckedChangeListener(
                dialogView,
                secondRadioGroup,
                firstRadioGroup
            )
        )
    }

    /**
     * Builds the listener for one group: firstRadioGroup is the group it belongs to and
     * secondRadioGroup is the other one. It copies the checked button's label into selectedReason
     * and shows the review field only for "other", hiding and emptying it for any other choice.
     */
    private fun onCheckedChangeListener(
        dialogView: View,
        firstRadioGroup: RadioGroup,
        secondRadioGroup: RadioGroup
    ) =
        RadioGroup.OnCheckedChangeListener { group: RadioGroup?, id: Int ->
            with(firstRadioGroup) {
                // -1 means nothing is checked, for example right after clearCheck, so
                // selectedReason is left as it is.
                if (checkedRadioButtonId != -1) {
                    val checkedId = this.checkedRadioButtonId
                    val radioButton = dialogView.findViewById<RadioButton>(checkedId)

                    selectedReason = radioButton.text?.toString()

                    if (checkedId == R.id.otherRadioButton) {
                        dialogView.findViewById<EditText>(R.id.review).visibility =
                            View.VISIBLE
                    } else {
                        dialogView.findViewById<EditText>(R.id.review).visibility = View.GONE
                        dialogView.findViewById<EditText>(R.id.review).setText("")
                    }
                }
            }

            // Only one reason may be checked across both groups
            if (group!!.checkedRadioButtonId > 0
                && secondRadioGroup.checkedRadioButtonId > 0
            ) {
                clearRadioButton(dialogView, firstRadioGroup, secondRadioGroup)
            }
        }


    /**
     * Clears the other group with its listener removed, so the clear does not run that group's
     * handler. It then installs a new listener built the same way as in showRideDetails.
     */
    private fun clearRadioButton(
        dialogView: View,
        firstRadioGroup: RadioGroup,
        secondRadioGroup: RadioGroup
    ) {
        secondRadioGroup.setOnCheckedChangeListener(null)
        secondRadioGroup.clearCheck()
        secondRadioGroup.setOnCheckedChangeListener(
            onCheckedChangeListener(
                dialogView,
                secondRadioGroup,
                firstRadioGroup
            )
        )
    }

    /**
     * Used when switching to a 5 or 4 rating. The clearCheck calls fire the group listeners with
     * nothing checked, so those listeners leave selectedReason alone, and it is nulled afterwards.
     */
    fun clearSelectedReason(dialogView: View) {
        dialogView.findViewById<RadioGroup>(R.id.firstRadioGroup).clearCheck()
        dialogView.findViewById<RadioGroup>(R.id.secondRadioGroup).clearCheck()
        selectedReason = null
    }

    private fun setupObservers() {
        // The view model outlives each dialog; an earlier dialog's observers must not take the
        // events of this one.
        viewModel.showError.removeObservers(activity)
        viewModel.ratedSuccessfully.removeObservers(activity)
        viewModel.showError.observe(activity, Observer { showError() })
        // onRated runs before the dialog is dismissed.
        viewModel.ratedSuccessfully.observe(activity, Observer {
            onRated()
            alertDialog?.dismiss()
        })
    }

    private fun showError() {
        Toast.makeText(activity, activity.getString(R.string.connection_error), Toast.LENGTH_SHORT).show()
    }

    /**
     * Called before marking the tapped emoji, so only one emoji shows as selected.
     */
    fun deactivateAllEmojies(itemView: View) {
        itemView.findViewById<ImageView>(R.id.very_happy).isSelected = false
        itemView.findViewById<ImageView>(R.id.happy).isSelected = false
        itemView.findViewById<ImageView>(R.id.normal).isSelected = false
        itemView.findViewById<ImageView>(R.id.sad).isSelected = false
        itemView.findViewById<ImageView>(R.id.angry).isSelected = false
    }
}
