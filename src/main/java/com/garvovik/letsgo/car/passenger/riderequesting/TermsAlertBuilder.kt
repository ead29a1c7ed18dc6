/*
 * Configures the terms dialog with custom content and an agree button handled by
 * TermsAgreeListener. It is not cancelable, so back presses and outside taps do not dismiss it.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.DialogInterface
import com.garvovik.letsgo.car.passenger.R

import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.customView

class TermsAlertBuilder(val fragment: RideRequestingFragment) : Function1<AlertBuilder<out DialogInterface>, Unit> {
    override fun invoke(alertBuilder: AlertBuilder<out DialogInterface>) {
        alertBuilder.apply {
            customView(TermsCustomViewLambda(this@TermsAlertBuilder))
            positiveButton(R.string.agree, TermsAgreeListener(this@TermsAlertBuilder))
            setCancelable(false)
        }
    }
}
