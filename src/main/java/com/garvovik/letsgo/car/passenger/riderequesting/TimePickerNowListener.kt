/*
 * Handles the "now" choice. It stores "now" as the ride time and relabels the ride-time text. It
 * then sets the current clock time for pricing before asking the presenter to calculate the price,
 * so the price uses that time.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.DialogInterface
import android.widget.TextView
import com.garvovik.letsgo.car.passenger.R

import java.util.Calendar
import java.util.TimeZone

internal class TimePickerNowListener(private val builder: TimePickerAlertBuilder) : Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) {
        builder.fragment.rideRequestingPresenter.setRideTime("now")
        builder.fragment.view!!.findViewById<TextView>(R.id.ride_time).text = builder.fragment.getString(R.string.change_time)
        builder.fragment.view!!.findViewById<TextView>(R.id.ride_time).requestLayout()
        // The clock is read in a fixed time zone, not the device's, and written without padding,
        // so 9:05 becomes "9:5:00".
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("Africa/Nouakchott"))
        val time = "${calendar[Calendar.HOUR_OF_DAY]}:" + "${calendar[Calendar.MINUTE]}:00"
        builder.fragment.rideRequestingInteractor.setTimeForPrice(
                time)
        builder.fragment.rideRequestingPresenter.calculatePrice()
    }
}
