/*
 * Shows a dialog where the passenger types a promo code, then switches its contents between input,
 * loading and result states as the redemption outcome is reported. showPromoCodeDialog inflates
 * the layout and stores both the view and the dialog in fields. Every other method finds its
 * widgets by id through the stored dialogView, so each does nothing until a dialog has been shown.
 * Redeem passes the typed text to the presenter and shows a spinner. The public on... methods, one
 * per outcome, restore the controls and write a colored status message. Cancelling asks the
 * presenter to reload the active promo and recalculate the price.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.promo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingPresenter

import org.jetbrains.anko.textColor

class PromoCodeViewDialog(private val context: Context, private val inflater: LayoutInflater, private val presenter: RideRequestingPresenter) {
    /**
     * Both fields stay null until showPromoCodeDialog runs; every later access uses safe calls, so
     * earlier calls are no-ops rather than crashes.
     */
    private var alertDialog: AlertDialog? = null
    private var dialogView: View? = null

    fun showPromoCodeDialog() {
        val builder = AlertDialog.Builder(context)
        // The layout is inflated with no parent because AlertDialog.Builder attaches it itself
        // through setView.
        dialogView = inflater.inflate(R.layout.promo_code_alert_dialog, null)
        builder.setView(dialogView)
        // Cancel is the only path to dismissDialog, so the presenter refresh that follows a
        // redemption happens only when the user closes the dialog this way.
        dialogView?.findViewById<Button>(R.id.promoCodeCancelButton)?.setOnClickListener {
            dismissDialog()
        }
        dialogView?.findViewById<Button>(R.id.promoCodeRedeemButton)?.setOnClickListener {
            onRedeemButtonClicked()
        }
        // Each call builds a new dialog and overwrites both fields, so the result callbacks always
        // update the most recently shown view.
        alertDialog = builder.create()
        alertDialog?.show()
    }

    private fun onRedeemButtonClicked() {
        // Falls back to an empty string if the view or field is missing, and that empty code is
        // still sent to the presenter.
        val promoCodeText: String = dialogView?.findViewById<EditText>(R.id.promoCodeEditText)?.text?.toString() ?: ""
        presenter.redeemPromoCode(promoCodeText)
        // The spinner is shown after the presenter call returns; a result that arrives
        // synchronously inside redeemPromoCode would be hidden again by this line.
        viewLoadingIndicator()
    }

    private fun viewLoadingIndicator() {
        // INVISIBLE rather than GONE keeps the controls' space, so the dialog keeps its size while
        // the spinner shows.
        dialogView?.findViewById<LinearLayout>(R.id.promoUiControls)?.visibility = View.INVISIBLE
        dialogView?.findViewById<ProgressBar>(R.id.promoProgressBar)?.visibility = View.VISIBLE
    }

    /**
     * Resets to the input layout: controls and logo visible, success panel gone, spinner
     * invisible. Callers then override what differs, as onRedeemedSuccessfully hides the logo
     * again.
     */
    private fun hideLoadingIndicator() {
        dialogView?.findViewById<LinearLayout>(R.id.promoUiControls)?.visibility = View.VISIBLE
        dialogView?.findViewById<ImageView>(R.id.promoLogoImageView)?.visibility = View.VISIBLE
        dialogView?.findViewById<LinearLayout>(R.id.promoRedemptionSuccessfullLayout)?.visibility = View.GONE
        dialogView?.findViewById<ProgressBar>(R.id.promoProgressBar)?.visibility = View.INVISIBLE
    }

    private fun dismissDialog() {
        // takeIf avoids dismissing a dialog that is not showing, but the presenter refresh below
        // still runs in that case.
        alertDialog?.takeIf { it.isShowing }?.dismiss()
        presenter.loadActivePromoCode()
        presenter.calculatePrice()
    }

    /**
     * The amount is shown through Double.toString, so a value of 5 appears as "5.0" with no
     * currency or rounding.
     */
    fun onRedeemedSuccessfully(amount: Double) {
        hideLoadingIndicator()
        dialogView?.findViewById<ImageView>(R.id.promoLogoImageView)?.visibility = View.GONE
        dialogView?.findViewById<LinearLayout>(R.id.promoRedemptionSuccessfullLayout)?.visibility = View.VISIBLE
        dialogView?.findViewById<TextView>(R.id.promoAmountTextView)?.text = amount.toString()
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.visibility = View.VISIBLE
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.text = context.getString(R.string.promo_code_redeemed_sucessfully)
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.textColor = context.resources.getColor(R.color.md_green_400)
    }

    /**
     * This and the handlers below share one pattern, showing the status text in red, and differ
     * only in the message string.
     */
    fun onPromoExpired() {
        hideLoadingIndicator()
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.visibility = View.VISIBLE
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.textColor = context.resources.getColor(R.color.md_red_300)
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.text = context.getString(R.string.promo_code_expired)
    }

    fun onMaxUsersExceeded() {
        hideLoadingIndicator()
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.visibility = View.VISIBLE
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.textColor = context.resources.getColor(R.color.md_red_300)
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.text = context.getString(R.string.promo_max_number_exceeded)
    }

    fun onPromoNotFound() {
        hideLoadingIndicator()
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.visibility = View.VISIBLE
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.textColor = context.resources.getColor(R.color.md_red_300)
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.text = context.getString(R.string.promo_not_found)
    }

    fun onPromoAlreadyUsed() {
        hideLoadingIndicator()
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.visibility = View.VISIBLE
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.textColor = context.resources.getColor(R.color.md_red_300)
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.text = context.getString(R.string.promo_already_used)
    }

    fun onPromoNotEligible() {
        hideLoadingIndicator()
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.visibility = View.VISIBLE
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.textColor = context.resources.getColor(R.color.md_red_300)
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.text = context.getString(R.string.promo_not_eligible)
    }

    /**
     * Used for outcomes that match no specific case; the text comes from the generic unknown_error
     * string.
     */
    fun onPromoUnknownError() {
        hideLoadingIndicator()
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.visibility = View.VISIBLE
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.textColor = context.resources.getColor(R.color.md_red_300)
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.text = context.getString(R.string.unknown_error)
    }

    fun onPromoInvalidRequest() {
        hideLoadingIndicator()
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.visibility = View.VISIBLE
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.textColor = context.resources.getColor(R.color.md_red_300)
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.text = context.getString(R.string.invalid_request)
    }

    /**
     * Like the other failures, this leaves the typed code in place so the user can press Redeem
     * again.
     */
    fun onPromoConnectionError() {
        hideLoadingIndicator()
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.visibility = View.VISIBLE
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.textColor = context.resources.getColor(R.color.md_red_300)
        dialogView?.findViewById<TextView>(R.id.promoStatusTextView)?.text = context.getString(R.string.connection_error)
    }
}
