/*
 * Fills an Anko alert with a yes button and a no button. Yes hands the fragment and both
 * cancellation flags to CancellationConfirmedListener. No has an empty handler.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import com.garvovik.letsgo.car.passenger.R
import org.jetbrains.anko.AlertBuilder

class CancellationConfirmationBuilder(
    val fragment: RideRequestingFragment,
    val isCancellingReasonMandatory: Boolean,
    val isAfterAcceptance: Boolean
) : (AlertBuilder<*>) -> Unit {
    override fun invoke(builder: AlertBuilder<*>) {
        val yes = fragment.getString(R.string.yes)
        builder.positiveButton(yes, CancellationConfirmedListener(fragment, isCancellingReasonMandatory, isAfterAcceptance)
        )
        val no = fragment.getString(R.string.no)
        builder.negativeButton(no) {}
    }
}
