/*
 * Handles a tap on the two-rating option. After deactivateAllEmojies, it selects the tapped view
 * and sets the rating to 2.0. The reason list is shown, and a reason becomes required, which
 * RatingSubmitListener checks.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.view.View
import android.widget.LinearLayout
import com.garvovik.letsgo.car.passenger.R

class TwoStarListener(
    private val dialogView: View,
    private val fragment: RideRequestingFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.deactivateAllEmojies()
        view.isSelected = true
        fragment.rating = 2.0f
        dialogView.findViewById<LinearLayout>(R.id.reviewReasons).visibility = View.VISIBLE
        fragment.isRequireReason = true
    }
}
