/*
 * Handles the broadcast that RamadanController schedules by posting one notification with a custom
 * raw sound. Tapping the notification opens RideRequestingActivity. The extras of the incoming
 * broadcast are never read, because a new local intent shadows the parameter.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.ramadan

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.app.NotificationCompat

import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingActivity

import org.jetbrains.anko.internals.AnkoInternals

class RamadanAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // CLEAR_TOP brings an already running RideRequestingActivity to the front and closes the
        // activities above it, so no second copy is stacked.
        val intent = AnkoInternals.createIntent(context, RideRequestingActivity::class.java, arrayOf()).apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) }
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so the notification opens the
        // activity a single time.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT)
        val soundUri = Uri.parse("android.resource://" + context.packageName + "/" + R.raw.mashawiartetmena)
        val notificationBuilder = NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.car_logo_white)
                .setContentTitle("واحة تتمنى لكم صوما مقبولا وافطاراً شهياً")
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent)

        val notificationManager =
                context.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager
        // Because the id is fixed at 6, a later alarm replaces this notification instead of adding
        // a second one.
        notificationManager.notify(6, notificationBuilder.build())
    }

    private fun sendNotification(messageBody: String, isCurrentRide: Boolean) {

    }

    private fun showNotificationWithIntent(title: String, messageBody: String, intent: Intent) {

    }
}
