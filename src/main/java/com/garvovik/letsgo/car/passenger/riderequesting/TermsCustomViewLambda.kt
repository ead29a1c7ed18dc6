package com.garvovik.letsgo.car.passenger.riderequesting

import android.view.ViewManager

internal class TermsCustomViewLambda(
        private val builder: TermsAlertBuilder) :
        Function1<ViewManager, Unit> {
    /**
     * Adds no views, so the dialog shows only its button.
     */
    override fun invoke(p1: ViewManager) {}
}
