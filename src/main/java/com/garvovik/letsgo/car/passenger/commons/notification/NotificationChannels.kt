package com.garvovik.letsgo.car.passenger.commons.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * A notification channel the app posts to; created at start on Android 8 and later.
 */
abstract class AppNotificationChannel(val channelId: String, private val channelName: String, private val importance: Int) {
    fun setup(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel(channelId, channelName, importance))
    }
}

/** Ride updates and messages. */
object DefaultNotificationChannel : AppNotificationChannel("rides", "Rides", NotificationManager.IMPORTANCE_HIGH)

/** Call-center rides that timed out. */
object TimeoutNotificationChannel : AppNotificationChannel("timed_out_rides", "Timed out rides", NotificationManager.IMPORTANCE_HIGH)

val notificationChannels = listOf(DefaultNotificationChannel, TimeoutNotificationChannel)
