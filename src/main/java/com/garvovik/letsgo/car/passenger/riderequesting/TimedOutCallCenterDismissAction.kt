package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.DialogInterface

/**
 * Dismissing this dialog does nothing beyond closing it.
 */
object TimedOutCallCenterDismissAction : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {

    }
}
