/*
 * Handles "pick time" by starting the fragment's date-then-time picker sequence.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.DialogInterface

internal class TimePickerPickListener(private val builder: TimePickerAlertBuilder) : Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) {
        builder.fragment.timeSelector.getTime()
    }
}
