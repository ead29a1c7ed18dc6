package com.garvovik.letsgo.car.passenger.riderequesting

import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.databinding.FragmentRideRequestingBinding
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class RideRequestingFragment : Fragment(), RideRequestingView {

    private var driver: DriverDto? = null

    private lateinit var binding: FragmentRideRequestingBinding

    /**
     * Text of the checked reason button, or null when none is checked. Any emoji click resets it.
     */
    var selectedReason: String? = null

    fun showRideCompletedDialog() {
        hideAll()
        setDiscountedPrice(requireView().findViewById(R.id.rideDetailsPrice));
        setDiscountedPrice(requireView().findViewById(R.id.actual_fare));
        driver = rideRequestingPresenter.getDriverData()
        val rideCompletedView = binding.rideCompleted

        // The two special reasons are shown only for call-center accounts, and
        // ArrivedSafelyListener reads them only for those accounts.
        if(rideRequestingPresenter.isCallCenterAccount()) {
            rideCompletedView.findViewById<TextView>(R.id.special_account_reason_1).visibility = View.VISIBLE
            rideCompletedView.findViewById<TextView>(R.id.special_account_reason_2).visibility = View.VISIBLE
        }
        rideCompletedView.visibility = View.VISIBLE
        val driverNameTextView = rideCompletedView.findViewById<TextView>(R.id.driver_name)
        // Inner line breaks are removed as well as outer whitespace, so the name stays on one
        // line.
        driverNameTextView.text = driver?.name?.trim()?.replace(Regex("[\n\r]"), "")
        val driverImageUrl = driver?.driverImageUrl
        // Picasso rejects an empty path, so null and empty URLs both go straight to the
        // placeholder.
        if (!driverImageUrl.isNullOrEmpty()) {
            Picasso.with(rideCompletedView.context).load(driver?.driverImageUrl)
                    .placeholder(R.drawable.driver_placeholder)
                    .into(rideCompletedView.findViewById<CircleImageView>(R.id.driver_image));
        } else {
            rideCompletedView.findViewById<CircleImageView>(R.id.driver_image).setImageDrawable(ContextCompat.getDrawable(rideCompletedView.context, R.drawable.driver_placeholder))
        }


        val arrivedSafelyTextView = rideCompletedView.findViewById<TextView>(R.id.arrived_safely)
        arrivedSafelyTextView.setOnClickListener(
                ArrivedSafelyListener(rideCompletedView, this))


        val thankyouTextView = rideCompletedView.findViewById<TextView>(R.id.thankYouUser)
        // A null passenger name is formatted as the text "null".
        thankyouTextView.text = String.format(rideCompletedView.context.getString(R.string.thank_you_user), GlobalFactory.getPersistentGlobalState().getPassengerData()?.getName())


        rideCompletedView.findViewById<ImageView>(R.id.very_happy).setOnClickListener(VeryHappyListener(rideCompletedView, this))

        rideCompletedView.findViewById<ImageView>(R.id.happy).setOnClickListener(HappyListener(rideCompletedView, this))

        rideCompletedView.findViewById<ImageView>(R.id.normal).setOnClickListener(NormalListener(rideCompletedView, this))

        rideCompletedView.findViewById<ImageView>(R.id.sad).setOnClickListener(SadListener(rideCompletedView, this))

        rideCompletedView.findViewById<ImageView>(R.id.angry).setOnClickListener(AngryListener(rideCompletedView, this))

        // Each group's listener takes its own group first and the other group second. This is how
        // a check in one group clears the other.
        rideCompletedView.findViewById<RadioGroup>(R.id.firstRadioGroup).setOnCheckedChangeListener(onCheckedChangeListener(rideCompletedView.findViewById(R.id.firstRadioGroup), rideCompletedView.findViewById(R.id.secondRadioGroup)))
        rideCompletedView.findViewById<RadioGroup>(R.id.secondRadioGroup).setOnCheckedChangeListener(onCheckedChangeListener(rideCompletedView.findViewById(R.id.secondRadioGroup), rideCompletedView.findViewById(R.id.firstRadioGroup)))

    }

    // The two reason groups act as one: a check in one group clears the other
    private fun onCheckedChangeListener(firstRadioGroup: RadioGroup, secondRadioGroup: RadioGroup) = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        val id = firstRadioGroup.checkedRadioButtonId
        // Reads the group this listener was built for, not the one that fired, so the check is the
        // same either way.
        if (id != -1) {
            val rideCompletedView = binding.rideCompleted
            val checkedRadioButton: RadioButton = rideCompletedView.findViewById(id)
            // Holds the visible button text, not its id, so a reworded label changes what is sent
            // as feedback.
            selectedReason = checkedRadioButton.text?.toString()
            // Only the "other" reason takes free text; any other choice hides the review box and
            // empties it so stale text is never sent.
            if (id == R.id.otherRadioButton) {
                rideCompletedView.findViewById<EditText>(R.id.review).visibility = View.VISIBLE
            } else {
                rideCompletedView.findViewById<EditText>(R.id.review).visibility = View.GONE
                rideCompletedView.findViewById<EditText>(R.id.review).setText("")
            }
        }
        // Resource ids are positive and -1 means no check, so this is true only when both groups
        // hold a check at once.
        if (group.checkedRadioButtonId > 0 && secondRadioGroup.checkedRadioButtonId > 0)
            clearRadioButton(firstRadioGroup, secondRadioGroup)
    }

    private fun clearRadioButton(firstRadioGroup: RadioGroup, secondRadioGroup: RadioGroup) {
        // Detached while clearing so the clear does not run this logic again from inside the
        // callback.
        secondRadioGroup.setOnCheckedChangeListener(null)
        secondRadioGroup.clearCheck()
        // Re-attached with the same argument order that showRideCompletedDialog gave this group.
        secondRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener(secondRadioGroup, firstRadioGroup))
    }

    /**
     * The emojis' selected state is the rating that ArrivedSafelyListener reads, so it must be
     * cleared before a new emoji is marked.
     */
    internal fun deactivateAllEmojies() {
        binding.rideCompleted.apply {
            findViewById<ImageView>(R.id.very_happy).isSelected = false
            findViewById<ImageView>(R.id.happy).isSelected = false
            findViewById<ImageView>(R.id.normal).isSelected = false
            findViewById<ImageView>(R.id.sad).isSelected = false
            findViewById<ImageView>(R.id.angry).isSelected = false
        }
    }

    /**
     * Clearing the groups fires their listeners with no check, which leaves selectedReason
     * unchanged. It is therefore reset here after the clears.
     */
    internal fun clearSelectedReason() {
        binding.rideCompleted.apply {
            findViewById<RadioGroup>(R.id.firstRadioGroup).clearCheck()
            findViewById<RadioGroup>(R.id.secondRadioGroup).clearCheck()
        }
        selectedReason = null
    }

    /**
     * Distance and duration are shown as their raw toString values, with no formatting or units
     * added here.
     */
    override fun showRideReceipt() {
        hideAll();
        setDiscountedPrice(requireView().findViewById(R.id.rideDetailsPrice));
        setDiscountedPrice(requireView().findViewById(R.id.receipt_actual_fare));
        driver = rideRequestingPresenter.getDriverData()

        // The first value is the pickup address and the second is the destination.
        val updatedAddresses = getUpdatedAddresses()
        requireView().findViewById<TextView>(R.id.receipt_finalize_pickup).setText(updatedAddresses.first)
        requireView().findViewById<TextView>(R.id.receipt_finalize_destination).setText(updatedAddresses.second)
        requireView().findViewById<TextView>(R.id.rideDistance).setText(rideRequestingPresenter.getRideDistance().toString())
        requireView().findViewById<TextView>(R.id.rideDuration).setText(rideRequestingPresenter.getRideDuration().toString())
        requireView().findViewById<TextView>(R.id.receipt_bookingKey).setText(rideRequestingPresenter.getRideBookingKey())

        val rideReceiptView = requireView().findViewById<View>(R.id.ride_receipt)
        rideReceiptView.visibility = View.VISIBLE;
        val driverNameTextView = rideReceiptView.findViewById<TextView>(R.id.receipt_driver_name)
        driverNameTextView.text = driver?.name?.trim()?.replace(Regex("[\n\r]"), "")
        val driverImageUrl = driver?.driverImageUrl
        if (!driverImageUrl.isNullOrEmpty()) {
            Picasso.with(rideReceiptView.context).load(driver?.driverImageUrl)
                    .placeholder(R.drawable.driver_placeholder)
                    .into(rideReceiptView.findViewById<CircleImageView>(R.id.receipt_driver_image));
        } else {
            rideReceiptView.findViewById<CircleImageView>(R.id.receipt_driver_image).setImageDrawable(ContextCompat.getDrawable(rideReceiptView.context, R.drawable.driver_placeholder))
        }
        // This replaces any earlier listener, so showing the receipt again does not stack extra
        // CLEAR_RIDE events.
        requireView().findViewById<Button>(R.id.receipt_doneButton).setOnClickListener {
            rideRequestingPresenter.event(RideRequestingPresenter.EVENTS.CLEAR_RIDE)
        }
    }
    /**
     * The emojis are checked from most to least positive, and the first selected one decides the
     * feedback. Only one can be selected, because every emoji click clears the others first.
     */
    class ArrivedSafelyListener(private val rideCompletedView: View, private val fragment: RideRequestingFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            if(rideCompletedView.findViewById<ImageView>(R.id.very_happy).isSelected ||
                    rideCompletedView.findViewById<ImageView>(R.id.happy).isSelected){
                // Very happy and happy both send "Good" and never look at the reason or the
                // review.
                fragment.rideRequestingPresenter.event(RideRequestingPresenter.EVENTS.RIDE_COMPLETED, "Good")
            }
            else if(rideCompletedView.findViewById<ImageView>(R.id.normal).isSelected){
                fragment.rideRequestingPresenter.event(RideRequestingPresenter.EVENTS.RIDE_COMPLETED, "Normal")
            }
            else if(rideCompletedView.findViewById<ImageView>(R.id.sad).isSelected ||
                    rideCompletedView.findViewById<ImageView>(R.id.angry).isSelected){
                val feedback: String
                // selectedReason is a mutable property, so the null check cannot smart-cast it and
                // `!!` is needed.
                if (fragment.selectedReason != null) {
                    feedback = fragment.selectedReason!!
                } else {
                    // With no reason checked, the typed review is used instead. It is empty unless
                    // "other" was picked and filled in.
                    feedback = rideCompletedView.findViewById<EditText>(R.id.review).text.toString()
                    if (feedback.isEmpty()) {
                        // Call-center accounts may send one of the two special reasons in place of
                        // a review. Reason 1 wins if both are checked.
                        if(fragment.rideRequestingPresenter.isCallCenterAccount() &&
                                (rideCompletedView.findViewById<RadioButton>(R.id.special_account_reason_1).isChecked() ||
                                        rideCompletedView.findViewById<RadioButton>(R.id.special_account_reason_2).isChecked())){
                            fragment.rideRequestingPresenter.event(RideRequestingPresenter.EVENTS.RIDE_COMPLETED,  if(rideCompletedView.findViewById<RadioButton>(R.id.special_account_reason_1).isChecked()) "Special_Account_Reason_1" else "Special_Account_Reason_2")
                            return
                        }
                        // A sad or angry rating with no reason, review or special reason is not
                        // sent.
                        Toast.makeText(rideCompletedView.context, R.string.select_issue, Toast.LENGTH_LONG).show()
                        return
                    }
                }
                fragment.rideRequestingPresenter.event(RideRequestingPresenter.EVENTS.RIDE_COMPLETED, feedback)
            } else {
                // With no emoji selected, only a call-center account with a special reason checked
                // can complete the ride.
                if(fragment.rideRequestingPresenter.isCallCenterAccount() &&
                        (rideCompletedView.findViewById<RadioButton>(R.id.special_account_reason_1).isChecked() ||
                                rideCompletedView.findViewById<RadioButton>(R.id.special_account_reason_2).isChecked())){
                    val feedback: String
                    feedback = if(rideCompletedView.findViewById<RadioButton>(R.id.special_account_reason_1).isChecked()) "Special_Account_Reason_1" else "Special_Account_Reason_2"
                    fragment.rideRequestingPresenter.event(RideRequestingPresenter.EVENTS.RIDE_COMPLETED, feedback)
                    return
                }
                Toast.makeText(rideCompletedView.context, R.string.select_emoji, Toast.LENGTH_LONG).show();
            }
        }
    }

    class VeryHappyListener(private val rideCompletedView: View, private val fragment: RideRequestingFragment):View.OnClickListener{
        override fun onClick(v: View?) {
            // Emojis are cleared before this one is selected, so exactly one stays selected.
            fragment.deactivateAllEmojies()
            if (rideCompletedView.findViewById<FrameLayout>(R.id.reasonSelectionLayout).visibility != View.GONE) {
                rideCompletedView.findViewById<FrameLayout>(R.id.reasonSelectionLayout).visibility = View.GONE
            }
            // Positive ratings hide the reason list and drop any reason or review left from an
            // earlier sad or angry pick.
            fragment.clearSelectedReason()
            rideCompletedView.findViewById<EditText>(R.id.review).visibility = View.GONE
            rideCompletedView.findViewById<EditText>(R.id.review).setText("")
            rideCompletedView.findViewById<TextView>(R.id.arrived_safely).text = Html.fromHtml(rideCompletedView.context.getString(R.string.very_happy_thank_you_user_message, GlobalFactory.getPersistentGlobalState().getPassengerData()?.getName()))
            v?.isSelected = true
        }
    }
    class HappyListener(private val rideCompletedView: View, private val fragment: RideRequestingFragment):View.OnClickListener{
        override fun onClick(v: View?) {
            fragment.deactivateAllEmojies()
            if (rideCompletedView.findViewById<FrameLayout>(R.id.reasonSelectionLayout).visibility != View.GONE) {
                rideCompletedView.findViewById<FrameLayout>(R.id.reasonSelectionLayout).visibility = View.GONE
            }
            fragment.clearSelectedReason()
            rideCompletedView.findViewById<EditText>(R.id.review).visibility = View.GONE
            rideCompletedView.findViewById<EditText>(R.id.review).setText("")
            rideCompletedView.findViewById<TextView>(R.id.arrived_safely).text = Html.fromHtml(rideCompletedView.context.getString(R.string.happy_thank_you_user_message, GlobalFactory.getPersistentGlobalState().getPassengerData()?.getName()))
            v?.isSelected = true
        }
    }
    class NormalListener(private val rideCompletedView: View, private val fragment: RideRequestingFragment):View.OnClickListener{
        override fun onClick(v: View?) {
            fragment.deactivateAllEmojies()
            if (rideCompletedView.findViewById<FrameLayout>(R.id.reasonSelectionLayout).visibility != View.GONE) {
                rideCompletedView.findViewById<FrameLayout>(R.id.reasonSelectionLayout).visibility = View.GONE
            }
            fragment.clearSelectedReason()
            rideCompletedView.findViewById<EditText>(R.id.review).visibility = View.GONE
            rideCompletedView.findViewById<EditText>(R.id.review).setText("")
            rideCompletedView.findViewById<TextView>(R.id.arrived_safely).text = Html.fromHtml(rideCompletedView.context.getString(R.string.normal_thank_you_user_message, GlobalFactory.getPersistentGlobalState().getPassengerData()?.getName()))
            v?.isSelected = true
        }
    }
    class SadListener(private val rideCompletedView: View, private val fragment: RideRequestingFragment):View.OnClickListener{
        override fun onClick(v: View?) {
            fragment.deactivateAllEmojies()
            // Negative ratings open the reason list with nothing checked. The passenger has to
            // choose again after switching emoji.
            rideCompletedView.findViewById<FrameLayout>(R.id.reasonSelectionLayout).visibility = View.VISIBLE
            fragment.clearSelectedReason()
            rideCompletedView.findViewById<EditText>(R.id.review).visibility = View.GONE
            rideCompletedView.findViewById<EditText>(R.id.review).setText("")
            rideCompletedView.findViewById<TextView>(R.id.arrived_safely).text = Html.fromHtml(rideCompletedView.context.getString(R.string.sad_thank_you_user_message, GlobalFactory.getPersistentGlobalState().getPassengerData()?.getName()))
            v?.isSelected = true
        }
    }
    class AngryListener(private val rideCompletedView: View, private val fragment: RideRequestingFragment):View.OnClickListener{
        override fun onClick(v: View?) {
            fragment.deactivateAllEmojies()
            rideCompletedView.findViewById<FrameLayout>(R.id.reasonSelectionLayout).visibility = View.VISIBLE
            fragment.clearSelectedReason()
            rideCompletedView.findViewById<EditText>(R.id.review).visibility = View.GONE
            rideCompletedView.findViewById<EditText>(R.id.review).setText("")
            rideCompletedView.findViewById<TextView>(R.id.arrived_safely).text = Html.fromHtml(rideCompletedView.context.getString(R.string.angry_thank_you_user_message, GlobalFactory.getPersistentGlobalState().getPassengerData()?.getName()))
            v?.isSelected = true
        }

    }
}
