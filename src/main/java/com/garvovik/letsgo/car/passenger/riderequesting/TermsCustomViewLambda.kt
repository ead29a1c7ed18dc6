package com.garvovik.letsgo.car.passenger.riderequesting

import android.view.ViewManager

internal class TermsCustomViewLambda(
        private val builder: TermsAlertBuilder) :
        Function1<ViewManager, Unit> {
    /**
     * The dialog's content: the terms text, which opens the full terms.
     */
    override fun invoke(viewManager: ViewManager) = TermsViewContent(builder).invoke(viewManager)
}
