/*
 * Handles a tap on the five-rating option. After deactivateAllEmojies, it selects the tapped view
 * and sets the rating to 5.0. The reason list is hidden, and a reason is no longer required.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.view.View
import android.widget.LinearLayout
import com.garvovik.letsgo.car.passenger.R

class FiveStarListener(
    private val dialogView: View,
    private val fragment: RideRequestingFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.deactivateAllEmojies()
        view.isSelected = true
        fragment.rating = 5.0f
        dialogView.findViewById<LinearLayout>(R.id.reviewReasons).visibility = View.GONE
        fragment.isRequireReason = false
        // This is dropped so that RatingSubmitListener does not send an earlier pick.
        fragment.clearSelectedReason()
    }
}
