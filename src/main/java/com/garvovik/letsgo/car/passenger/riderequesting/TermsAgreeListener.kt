/*
 * Handles the agree button. Each click builds a new TermsCheckerPresenter for the builder's
 * fragment and records agreement through it.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.DialogInterface
import com.garvovik.letsgo.car.passenger.riderequesting.terms.TermsCheckerPresenter

internal class TermsAgreeListener(private val builder: TermsAlertBuilder) : Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) {
        TermsCheckerPresenter(builder.fragment).agreeToTerms()
    }
}
