/*
 * Sets up the ride-time choice. The positive button takes the ride now through
 * TimePickerNowListener. The negative button opens the date and time pickers through
 * TimePickerPickListener.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.DialogInterface
import com.garvovik.letsgo.car.passenger.R

import org.jetbrains.anko.AlertBuilder

internal class TimePickerAlertBuilder(val fragment: RideRequestingFragment) : Function1<AlertBuilder<out DialogInterface>, Unit> {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.apply {
            positiveButton(fragment.getString(R.string.now), TimePickerNowListener(this@TimePickerAlertBuilder))
            negativeButton(fragment.getString(R.string.pick_time), TimePickerPickListener(this@TimePickerAlertBuilder))
        }
    }
}
