/*
 * Submits the review dialog's rating. If the other radio button is checked, a non-empty typed
 * comment becomes the selected reason. The rating then goes to the presenter, unless a reason is
 * required and still missing.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast
import com.garvovik.letsgo.car.passenger.R

class RatingSubmitListener(
    private val dialogView: View,
    private val fragment: RideRequestingFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        val rideCompleted = fragment.binding.rideCompleted
        val group = fragment.view!!.findViewById<RadioGroup>(R.id.secondRadioGroup)
        if (group.checkedRadioButtonId == R.id.otherRadioButton) {
            rideCompleted.let {
                val comment = it.findViewById<EditText>(R.id.review).text.toString()
                // An empty comment leaves any earlier selected reason in place.
                if (comment != "") {
                    fragment.selectedReason = comment
                }
            }
        }
        // If a required reason is still unset, a toast is shown and nothing is sent. Otherwise a
        // missing reason is sent as an empty string, for example rating 5.0 with "".
        if (fragment.isRequireReason && fragment.selectedReason == null) {
            Toast.makeText(
                dialogView.context,
                dialogView.context.getString(R.string.please_select_reason),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            fragment.rideRequestingPresenter.sendRating(
                fragment.rating,
                fragment.selectedReason ?: ""
            )
        }
    }
}
