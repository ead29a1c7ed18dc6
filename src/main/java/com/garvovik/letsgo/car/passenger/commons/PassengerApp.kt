/*
 * Sets up process-wide services once when the app process starts. It keeps a static reference to
 * itself, starts Firebase and subscribes to the passenger push topic, and registers every
 * notification channel. It then installs the persistent state and server caller into GlobalFactory
 * and makes inflated views default to the Nunito font.
 */
package com.garvovik.letsgo.car.passenger.commons

import android.app.Application

import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.garvovik.letsgo.car.passenger.commons.notification.notificationChannels

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

import java.text.NumberFormat
import java.util.Locale

class PassengerApp : Application() {
    val numberFormat: NumberFormat = NumberFormat.getInstance(Locale("en", "EN"))

    companion object {
        // Set only in onCreate, so it is null until the Application has been created; the private
        // setter stops other code from replacing it.
        var context: PassengerApp? = null
            private set
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        FirebaseApp.initializeApp(this)
        FirebaseMessaging.getInstance().subscribeToTopic(MyFirebaseMessagingService.PASSENGERS_TOPIC)
        setupNotificationChannels()
        GlobalFactory.setPersistentGlobalState(PersistentGlobalStateImplementation())
        GlobalFactory.setServerCaller(ServerCaller())
        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath("Nunito-*.ttf")
                            .build()
                    )
                )
                .build()
        )


    }

    /**
     * Every fare goes through the one shared formatter with a fixed English locale, so the output
     * does not depend on the device locale.
     */
    fun getFormattedNumber(fare: Double): String {
        return numberFormat.format(fare)
    }

    private fun setupNotificationChannels() {
        notificationChannels.forEach { it.setup(this) }
    }


}
