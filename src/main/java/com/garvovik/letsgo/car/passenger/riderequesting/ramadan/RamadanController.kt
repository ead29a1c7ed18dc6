/*
 * Drives the Ramadan parts of the ride-requesting screen: hiding the ramadan* views, scheduling a
 * wake-up alarm at maghrib that fires RamadanAlarmReceiver, and a companion fade-in/fade-out
 * animation. Every view lookup goes through the fragment's requireView(), so these methods need
 * the fragment's view to exist. start reads a persisted lastMaghribSet date to skip scheduling on
 * a day that is already handled.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.ramadan

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.PassengerApp
import com.garvovik.letsgo.car.passenger.commons.PersistentGlobalStateImplementation
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.makeGone
import com.garvovik.letsgo.car.passenger.commons.makeInvisible
import com.garvovik.letsgo.car.passenger.commons.makeVisible
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingFragment

import org.joda.time.DateTime

class RamadanController(val view: RideRequestingFragment, val serverCaller: ServerCaller) {
    /**
     * Only hides, via makeGone, the ramadanRamadanText, ramadanStarsBack, ramadanFanoos and
     * ramadanImsakeyaCardView views; no times are read or changed.
     */
    fun updateImsakeyaTime() {
        makeGone(view.requireView().findViewById<ImageView>(R.id.ramadanRamadanText),
                view.requireView().findViewById<ImageView>(R.id.ramadanStarsBack),
                view.requireView().findViewById<ImageView>(R.id.ramadanFanoos),
                view.requireView().findViewById<CardView>(R.id.ramadanImsakeyaCardView))
    }

    /**
     * Schedules the receiver at currentTime + timeToMaghrib, both in milliseconds. For example,
     * currentTime 1,000,000 and timeToMaghrib 3,600,000 give an alarm at 4,600,000, one hour
     * later.
     */
    fun start(currentTime: Long, timeToMaghrib: Long) {
        // The cast needs a non-null context, so the fragment must be attached; a null context
        // makes the cast throw.
        val alarmManager = view.context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // DateTime(long) uses the default time zone, so the "today" check compares day, month and
        // year in that zone.
        val currentDate = DateTime(currentTime)
        val maghribTime = DateTime(currentDate.millis + timeToMaghrib)

        if (todayAlarmIsSet(currentDate)) {
            return
        }
        val timeToMaghribFromNewDate = timeToMaghrib / 1000 / 60
        val alarmIntent = Intent(view.context, RamadanAlarmReceiver::class.java)
        // Request code 0 with the same receiver intent returns the same PendingIntent on every
        // call, so AlarmManager.set replaces any pending alarm instead of adding another.
        val pendingIntent = PendingIntent.getBroadcast(
                PassengerApp.context, 0, alarmIntent, 0)
        // RTC_WAKEUP takes wall-clock millis and wakes the device; a trigger time already in the
        // past fires at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, maghribTime.millis, pendingIntent)
    }

    private fun todayAlarmIsSet(currentDate: DateTime): Boolean {
        val lastMaghribSet = PersistentGlobalStateImplementation().lastMaghribSet
        // A null value means no date has been recorded, so start goes on to schedule the alarm.
        return lastMaghribSet != null
                && lastMaghribSet.day == currentDate.dayOfMonth().get()
                && lastMaghribSet.month == currentDate.monthOfYear().get()
                && lastMaghribSet.year == currentDate.year().get()
    }

    private fun showProgressDialog() {
        makeVisible(view.requireView().findViewById<CardView>(R.id.ramadanImsakeyaCardView))
        makeGone(view.requireView().findViewById<TextView>(R.id.ramadanImsakeyInternetError))
        makeInvisible(view.requireView().findViewById<LinearLayout>(R.id.ramadanImsakeyaInMap))
        makeVisible(view.requireView().findViewById<ProgressBar>(R.id.ramadanImsakeyaProgressBar))
    }

    private fun showConnectionError() {
        makeVisible(view.requireView().findViewById<CardView>(R.id.ramadanImsakeyaCardView))
        makeInvisible(view.requireView().findViewById<LinearLayout>(R.id.ramadanImsakeyaInMap),
                view.requireView().findViewById<ProgressBar>(R.id.ramadanImsakeyaProgressBar))
        makeVisible(view.requireView().findViewById<TextView>(R.id.ramadanImsakeyInternetError))
    }

    private fun showImsakeya() {
        makeVisible(view.requireView().findViewById<CardView>(R.id.ramadanImsakeyaCardView))
        makeGone(view.requireView().findViewById<TextView>(R.id.ramadanImsakeyInternetError),
                view.requireView().findViewById<ProgressBar>(R.id.ramadanImsakeyaProgressBar))
        makeVisible(view.requireView().findViewById<LinearLayout>(R.id.ramadanImsakeyaInMap))
    }

    private fun hideImsakeya() {
        makeGone(view.requireView().findViewById<CardView>(R.id.ramadanImsakeyaCardView))
    }

    companion object {
        /**
         * The text reaches full opacity at 1000 ms and the stars at 600 ms. At 2000 ms the text
         * fades out over 1000 ms and the stars over 1400 ms. Both views stay VISIBLE afterwards
         * with alpha 0.
         */
        fun startRamadanKareemAnimation(ramadanTextView: View, starsView: View) {
            ramadanTextView.visibility = View.VISIBLE
            ramadanTextView.visibility = View.VISIBLE
            ramadanTextView.alpha = 0f
            ramadanTextView.animate().alpha(1f).setDuration(1000).start()
            starsView.visibility = View.VISIBLE
            starsView.alpha = 0f
            starsView.animate().alpha(1f).setDuration(600).start()
            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one, normally the main thread.
            Handler().postDelayed({
                ramadanTextView.animate().alpha(0f).setDuration(1000).start()
                ramadanTextView.alpha = 0f
                starsView.animate().alpha(0f).setDuration(1400).start()
                starsView.alpha = 0f
            }, 2000)
        }
    }
}
