/*
 * Collects a ride date and time from two chained platform dialogs. getTime opens a date picker set
 * to today. Its listener stores the date and opens a time picker at the current time. That
 * listener stores the time, passes it to timeForPrice, and asks the presenter to refresh the
 * ride-time display. Cancelling either dialog does nothing, so earlier values are kept.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context

import java.util.Calendar

class TimeSelector(
    val context: Context,
    val rideRequestingPresenter: RideRequestingPresenter,
    val timeForPrice: (String) -> Unit
) {
    /**
     * Stays "now" until a time is picked, and getHour and getMinute can parse it only after that.
     */
    var requestTime = "now"
    var requestDate = ""

    fun getTime() {
        val c = Calendar.getInstance()
        val dateDialog = DatePickerDialog(context, onDateSetListener(), c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH])
        dateDialog.setOnCancelListener {}
        dateDialog.show()
    }

    private fun onDateSetListener(): DatePickerDialog.OnDateSetListener {
        return DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
            setRequestDate(year, month, dayOfMonth)
            val c = Calendar.getInstance()
            // false selects the 12-hour picker layout. The result is still an hour of day from 0
            // to 23.
            val timeDialog = TimePickerDialog(context, onTimeSetListener(), c[Calendar.HOUR_OF_DAY], c[Calendar.MINUTE], false)
            timeDialog.setOnCancelListener {}
            timeDialog.show()
        }
    }

    private fun onTimeSetListener(): TimePickerDialog.OnTimeSetListener {
        return TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
            setRequestTime(hourOfDay, minute)
            rideRequestingPresenter.updateRideTime()
        }
    }

    internal fun setRequestTime(hourOfDay: Int, minute: Int) {
        // Example: hour 9 and minute 5 give "9:5:00", with no zero padding.
        requestTime = hourOfDay.toString() + ":" + minute.toString() + ":00"
        timeForPrice.invoke(requestTime)
    }

    private fun setRequestDate(year: Int, month: Int, dayOfMonth: Int) {
        // DatePickerDialog counts months from 0, and the month is stored that way, so March is
        // saved as 2.
        requestDate = dayOfMonth.toString() + "/" + month.toString() + "/" + year.toString()
    }

    fun getHour(): Int {
        val hourStr = requestTime.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        return Integer.parseInt(hourStr)
    }

    fun getMinute(): Int {
        val minuteStr = requestTime.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
        return Integer.parseInt(minuteStr)
    }

    /**
     * getDay, getMonth and getYear parse requestDate, which holds a value only after a date has
     * been picked.
     */
    fun getDay(): Int {
        val dayStr = requestDate.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        return Integer.parseInt(dayStr)
    }

    fun getMonth(): Int {
        val monthStr = requestDate.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
        return Integer.parseInt(monthStr)
    }

    fun getYear(): Int {
        val yearStr = requestDate.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[2]
        return Integer.parseInt(yearStr)
    }
}
