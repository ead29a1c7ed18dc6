/*
 * Turns the dialog's DialogInterface callback into a call to the fragment's cancelRide, with the
 * two flags fixed at construction.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.DialogInterface

//Listener for confirm cancellation in the canceling dialog
class CancellationConfirmedListener(private val fragment: RideRequestingFragment,
                                    private val isCancellingReasonMandatory: Boolean,
                                    private val isAfterAcceptance: Boolean) : (DialogInterface) -> Unit {
    /**
     * The dialog argument is neither read nor dismissed here.
     */
    override fun invoke(dialog: DialogInterface) = fragment.cancelRide(isCancellingReasonMandatory, isAfterAcceptance)
}
