/*
 * Receives Firebase push data messages for the passenger app and routes each one by the integer in
 * its "status" field. Each handler updates the shared persistent global state, posts an EventBus
 * event for any open screen, shows a notification, or does several of these. Ride handlers change
 * state only when the message's id matches the stored current ride; for other rides they only
 * notify, and that notification opens the previous-rides list. Ride status only moves forward: an
 * update whose enum ordinal is not above the local one is dropped. Every notification goes through
 * showNotificationWithIntent, and the companion's updateFcmToken stores a new token and sends it
 * to the server.
 */
package com.garvovik.letsgo.car.passenger.commons

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import com.google.android.gms.maps.model.LatLng
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.broadcast.BroadcastMessageActivity
import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyLog
import com.garvovik.letsgo.car.passenger.commons.notification.DefaultNotificationChannel
import com.garvovik.letsgo.car.passenger.commons.notification.TimeoutNotificationChannel
import com.garvovik.letsgo.car.passenger.previous_rides.PreviousRidesActivity
import com.garvovik.letsgo.car.passenger.registration.RegistrationActivity
import com.garvovik.letsgo.car.passenger.riderequesting.AdminCancelledEvent
import com.garvovik.letsgo.car.passenger.riderequesting.DriverAcceptedEvent
import com.garvovik.letsgo.car.passenger.riderequesting.DriverCancelledEvent
import com.garvovik.letsgo.car.passenger.riderequesting.DriverDto
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingActivity
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingPresenter
import com.garvovik.letsgo.car.passenger.riderequesting.RideStatusUpdated
import com.garvovik.letsgo.car.passenger.riderequesting.events.PassengerRideTimedOut
import com.garvovik.letsgo.car.passenger.views.timedoutrides.CallCenterTimedOutRidesActivity

import java.util.Random

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.intentFor

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Fetched once per service instance and shared by every handler. Handlers change the ride
     * object they read, then assign it back to currentRide so the persistent store keeps the
     * change.
     */
    private val persistentGlobalState: PersistentGlobalState = GlobalFactory.getPersistentGlobalState()

    /** Firebase hands a new token here; the app's own update sends it to the server. */
    override fun onNewToken(token: String) = updateFcmToken(token)

    /**
     * Messages without a data payload are only logged. The status value must parse as an Int, or
     * the message is dropped without a trace: "3" routes to the status-update handler, while "x"
     * or a missing key returns here.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage != null) {
            MyLog.d(TAG, "From: ${remoteMessage.from}")
            // Check if message contains a data payload.
            if (remoteMessage.data.isNotEmpty()) {
                MyLog.d(TAG, "Message data payload: ${remoteMessage.data}")
                val status = remoteMessage.data["status"]?.toIntOrNull() ?: return
                processDataMessage(remoteMessage,status)
            }

        }

    }

    /**
     * A code that matches no branch, such as 8 or 12, falls through the when and the message is
     * ignored.
     */
    private fun processDataMessage(remoteMessage: RemoteMessage, status: Int) {
        when (status) {
            DRIVER_ACCEPTED -> processDriverAcceptedMessage(remoteMessage)
            ADMIN_CANCELLED -> processAdminCancelledMessage(remoteMessage)
            RIDE_STATUS_UPDATED -> processStatusUpdatedMessage(remoteMessage)
            DRIVER_CANCELLED -> processDriverCancelledMessage(remoteMessage)
            DRIVER_LOCATION -> processDriverLocationAndPriceMessage(remoteMessage)
            SHOW_CAR_SELECTOR -> processShowCarSelector(remoteMessage)
            CALL_CENTER_RIDE_TIME_OUT -> processCallCenterRideTimeOut(remoteMessage)

            BROADCAST_MESSAGE -> showBroadcastMessage(remoteMessage)
            LOGOUT -> processLogOutMessage(remoteMessage)
            BASE_URL -> processBaseUrlUpdatedMessage(remoteMessage)
        }
    }

    private fun processShowCarSelector(remoteMessage: RemoteMessage) {
        // toBoolean gives true only for "true" in any letter case, so any other text stores false;
        // a missing key leaves the setting unchanged.
        remoteMessage.data["show_car_selector"]?.toBoolean()?.let {
            persistentGlobalState.showCarSelector = it
        }
    }

    private fun showBroadcastMessage(remoteMessage: RemoteMessage) {
        // Title and body are both required; if either is missing, no notification is shown.
        val title = remoteMessage.data["title"] ?: return
        val body = remoteMessage.data["body"] ?: return

        val intent = intentFor<BroadcastMessageActivity>(
                "title" to title,
                "body" to body
        ).apply {
            // An activity started from a non-activity context such as this service needs NEW_TASK.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        showNotificationWithIntent(title, body, intent)

    }

    private fun processLogOutMessage(remoteMessage: RemoteMessage) {
        // Skipped when tempPassengerData is set. Otherwise all stored state is deleted and
        // registration opens with NEW_TASK and CLEAR_TASK, which empties the back stack so no
        // earlier screen can be returned to.
        if (persistentGlobalState.tempPassengerData != null) return
        persistentGlobalState.deleteAll()
        intentFor<RegistrationActivity>().apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(this)
        }
    }

    private fun processBaseUrlUpdatedMessage(remoteMessage: RemoteMessage) {
        // The value is stored as given; a missing key keeps the current base URL.
        remoteMessage.data["base_url"]?.let { persistentGlobalState.baseUrl = it }
    }

    /**
     * Latitude, longitude and ride_id must all parse, or nothing changes; this handler keys on
     * "ride_id" where the others use "request_id". A missing price keeps the stored price, but a
     * missing discount resets the stored discount to 0.
     */
    private fun processDriverLocationAndPriceMessage(remoteMessage: RemoteMessage) {
        MyLog.d(TAG, "Driver location and price")
        val driverLatitude = remoteMessage.data["driver_lat"]?.toDoubleOrNull() ?: return
        val driverLongitude = remoteMessage.data["driver_lng"]?.toDoubleOrNull() ?: return
        val driverLocation = LatLng(driverLatitude, driverLongitude)
        val price = remoteMessage.data["price"]?.toIntOrNull()
        val discount = remoteMessage.data["discount"]?.toIntOrNull()
        val rideId = remoteMessage.data["ride_id"]?.toLongOrNull() ?: return

        val currentRide = persistentGlobalState.currentRide
        if (currentRide != null && rideId == currentRide.requestId) {
            currentRide.driverLocation = driverLocation
            if (price != null) {
                currentRide.price = price
            }
            persistentGlobalState.currentRide = currentRide
            persistentGlobalState.discount = discount ?: 0
            EventBus.getDefault().post(DriverLocationEvent(driverLocation))
        }
    }

    private fun processDriverCancelledMessage(remoteMessage: RemoteMessage) {
        val requestId: Long

        // Long.parseLong throws NumberFormatException for a null string as well, so a missing and
        // a malformed request_id both end in this log-and-return.
        try {
            requestId = java.lang.Long.parseLong(remoteMessage.data["request_id"])
        } catch (ex: NumberFormatException) {
            MyLog.e(TAG, ex.message)
            return
        }

        // For the current ride, the driver status returns to pending and driverData is cleared, so
        // the ride waits for another driver; the notification opens the ride screen. For any other
        // ride, only a notification is shown, and it opens previous rides. Both use a random id,
        // so several cancellations stack rather than replace each other.
        with(persistentGlobalState) {
            var isCurrentRide = false
            val currentRide = persistentGlobalState.currentRide
            if (currentRide != null && currentRide.requestId == requestId) {
                isCurrentRide = true
                val message = getString(R.string.driver_cancelled_notification_text)
                sendNotification(message, isCurrentRide)
                currentRide?.driverStatus = RideDetails.DriverStatuses.pending
                persistentGlobalState.currentRide = currentRide
                driverData = null
                EventBus.getDefault().post(DriverCancelledEvent(requestId))
            } else {
                val message = getString(R.string.driver_cancelled_notification_text)
                sendNotification(message, isCurrentRide)
            }
        }
    }

    private fun processStatusUpdatedMessage(remoteMessage: RemoteMessage) {
        val requestId: Long

        try {
            requestId = java.lang.Long.parseLong(remoteMessage.data["request_id"])
        } catch (ex: NumberFormatException) {
            MyLog.e(TAG, ex.message)
            return
        }

        val driverStatus: RideDetails.DriverStatuses
        try {
            // The status must be an exact enum constant name; a missing key returns, and an
            // unknown name throws IllegalArgumentException and is logged.
            val driverStatusString = remoteMessage.data["ride_status"] ?: return
            driverStatus = RideDetails.DriverStatuses.valueOf(driverStatusString)
        } catch (ex: IllegalArgumentException) {
            MyLog.e(TAG, ex.message)
            return
        }

        var isCurrentRide = false

        with(persistentGlobalState) {
            val currentRide = persistentGlobalState.currentRide
            if (currentRide != null && requestId == currentRide.requestId) {
                isCurrentRide = true
                val currentRide = persistentGlobalState.currentRide ?: return

                //To ensure that the ride status in the phone cannot go backwards.
                if (driverStatus.ordinal <= currentRide.driverStatus.ordinal) {
                    MyLog.d(TAG, "The server sent ${driverStatus.name} status which is ignored since locally the ride is already at ${currentRide.driverStatus.name}")
                    return
                }
                // A missing or unparsable coordinate returns before any field changes, so the
                // status does not advance and no notification is shown.
                val driverLatitude = remoteMessage.data["driver_lat"]?.toDoubleOrNull() ?: return
                val driverLongitude = remoteMessage.data["driver_lng"]?.toDoubleOrNull() ?: return
                val driverLocation = LatLng(driverLatitude, driverLongitude)

                // Prices arrive as decimals and toInt truncates them: 12.9 becomes 12.
                val discountedPrice = remoteMessage.data["discounted_price"]?.toDoubleOrNull()
                val discount = remoteMessage.data["discount"]?.toDoubleOrNull()

                if (discountedPrice != null) {
                    currentRide.price = discountedPrice.toInt()
                }

                if (discount != null) {
                    persistentGlobalState.discount = discount.toInt()
                }

                currentRide.driverStatus = driverStatus
                currentRide.driverLocation = driverLocation
                persistentGlobalState.currentRide = currentRide
                EventBus.getDefault().post(RideStatusUpdated(requestId))
            }

        }
        // This point is reached for rides that are not current too, and then the notification
        // opens previous rides. A return inside the with block, such as a rejected backward
        // status, leaves the whole function, so no notification appears. The fixed
        // STATUS_NOTIFICATION_ID makes each status notice replace the previous one, including the
        // driver-accepted notice, which uses the same id.
        val message = getString(R.string.ride_status_updated_notification_text, driverStatus.uiName)
        sendNotification(message, isCurrentRide, notificationId = STATUS_NOTIFICATION_ID)

    }

    private fun processCallCenterRideTimeOut(remoteMessage: RemoteMessage) {
        // Without passenger_name nothing happens. The tap opens the timed-out rides list when
        // there is no tempPassengerData, and the ride requesting screen otherwise.
        val passengerName = remoteMessage.data["passenger_name"] ?: return

        val intent: Intent
        if (persistentGlobalState.tempPassengerData == null) {
            intent = intentFor<CallCenterTimedOutRidesActivity>()
        } else {
            intent = intentFor<RideRequestingActivity>()
        }
        intent.apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        // The title and body are the same text, and it goes to the timeout channel rather than the
        // default one.
        showNotificationWithIntent("$passengerName ride timed out", "$passengerName ride timed out"
                , intent, notificationChannelId = TimeoutNotificationChannel.channelId)
        // The event goes out only in call-center mode, while the notification above is shown in
        // every case.
        if (persistentGlobalState.isCallCenter) {
            EventBus.getDefault().post(PassengerRideTimedOut(passengerName))
        }
    }

    private fun processDriverAcceptedMessage(remoteMessage: RemoteMessage) {
        MyLog.d(TAG, "Driver Accepted")
        // All seven text fields must be present; the coordinates are only parsed further down, so
        // a bad value there does not stop the driver record from being built.
        val name = remoteMessage.data["name"] ?: return
        val phone = remoteMessage.data["phone"] ?: return
        val carModel = remoteMessage.data["vehicle"] ?: return
        val carPlateNo = remoteMessage.data["plate"] ?: return
        val currentLatitude = remoteMessage.data["lat"] ?: return
        val currentLongitude = remoteMessage.data["lng"] ?: return
        val image = remoteMessage.data["image"] ?: return
        val requestId: Long
        try {
            requestId = java.lang.Long.parseLong(remoteMessage.data["request_id"])
        } catch (ex: NumberFormatException) {
            MyLog.e(TAG, ex.message)
            return
        }

        val driverData = DriverDto(name, phone, carModel, carPlateNo, requestId, image)

        var isCurrentRide = false
        with(persistentGlobalState) {
            val currentRide = persistentGlobalState.currentRide

            if (currentRide != null && requestId == currentRide.requestId) {
                isCurrentRide = true
                val message = getString(R.string.driver_accepted_notification_text)
                // The notification is sent before the forward-only check, so it appears even when
                // the accepted status is then ignored or the coordinates fail to parse.
                sendNotification(message, isCurrentRide, notificationId = STATUS_NOTIFICATION_ID)
                val currentRide = persistentGlobalState.currentRide ?: return

                // Accepted can be applied from any status at or before accepted, for example from
                // pending. Once the ride is further along, the message only leaves the
                // notification behind.
                if (currentRide.driverStatus.ordinal > RideDetails.DriverStatuses.accepted.ordinal) {
                    MyLog.d(TAG, "The server sent accepted status which is ignored since locally the ride is already at ${currentRide.driverStatus.name}")
                    return
                }
                currentRide.driverStatus = RideDetails.DriverStatuses.accepted
                val driverCurrentLatitude = currentLatitude.toDoubleOrNull()
                val driverCurrentLongitude = currentLongitude.toDoubleOrNull()
                // The ride, the driver record and the event are stored or posted only when both
                // coordinates parse.
                if (driverCurrentLatitude != null && driverCurrentLongitude != null) {
                    currentRide.driverLocation = LatLng(driverCurrentLatitude, driverCurrentLongitude)
                    persistentGlobalState.currentRide = currentRide
                    persistentGlobalState.driverData = driverData
                    EventBus.getDefault().post(DriverAcceptedEvent())
                }
            } else {
                val message = getString(R.string.driver_accepted_notification_text)
                sendNotification(message, isCurrentRide, notificationId = STATUS_NOTIFICATION_ID)
            }
        }


    }

    private fun processAdminCancelledMessage(remoteMessage: RemoteMessage) {
        val requestId: Long

        try {
            requestId = java.lang.Long.parseLong(remoteMessage.data["request_id"])
        } catch (ex: NumberFormatException) {
            MyLog.e(TAG, ex.message)
            return
        }

        // Title and body are optional; the server's text is used only when both are present, and
        // the stock message is used otherwise.
        val title = remoteMessage.data["title"]
        val body = remoteMessage.data["body"]
        var isCurrentRide = false
        MyLog.d(TAG, "There are no drivers for request $requestId. Please try again later")

        with(persistentGlobalState) {
            val currentRide = persistentGlobalState.currentRide
            // With no stored ride at all, no notification is shown.
            if (currentRide != null) {
                if (currentRide.requestId == requestId) {
                    isCurrentRide = true
                    val updatedRide = persistentGlobalState.currentRide
                    updatedRide?.driverStatus = RideDetails.DriverStatuses.notRequested
                    persistentGlobalState.currentRide = updatedRide
                    driverData = null
                    // The presenter's UI state is set so the requesting screen resumes at the
                    // details stage and the ride can be requested again.
                    rideRequestingPresenterUIState = RideRequestingPresenter.UISTATES.FINALIZING_DETAILS
                    EventBus.getDefault().post(AdminCancelledEvent(requestId))
                }

                if (title != null && body != null) {
                    sendNotification(body, isCurrentRide, title)
                } else {
                    sendNotification(getString(R.string.admin_cancelled_message), isCurrentRide)
                }

            }
        }
    }

    /**
     * A current-ride notification opens the ride requesting screen; any other opens previous rides
     * with show_previous_requests set to false. CLEAR_TOP brings an existing instance of that
     * screen forward and removes the screens above it. The title falls back to the app name.
     */
    private fun sendNotification(
            messageBody: String,
            isCurrentRide: Boolean,
            title: String? = null,
            notificationId: Int = getRandomNotificationId()
    ) {
        val intent: Intent
        if (isCurrentRide) {
            intent = intentFor<RideRequestingActivity>()
        } else {
            intent = intentFor<PreviousRidesActivity>(
                    "show_previous_requests" to false
            )
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val notificationTitle = title ?: getString(R.string.app_name)

        showNotificationWithIntent(notificationTitle, messageBody, intent, notificationId = notificationId)

    }

    private fun showNotificationWithIntent(title: String, messageBody: String, intent: Intent
                                           , notificationChannelId: String = DefaultNotificationChannel.channelId
                                           , notificationId: Int = getRandomNotificationId()) {

        // One request code per notification, so each opens its own message; a notification that
        // replaces another under the same id carries its own extras.
        val pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)


        // Auto-cancel removes the notification when it is tapped, and BigTextStyle lets a long
        // body expand instead of being cut to one line. The channel is set in both the builder
        // constructor and setChannelId.
        val notificationBuilder = NotificationCompat.Builder(this, notificationChannelId).setSmallIcon(R.drawable.car_logo_white)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
                .setChannelId(notificationChannelId)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.notify(notificationId, notificationBuilder.build())

    }

    private fun getRandomNotificationId(): Int {
        // nextInt(100) yields 0 to 99, so ids fall between 20 and 119. They never equal
        // STATUS_NOTIFICATION_ID (3), so random notices never replace the status notice, though
        // two random ones can collide and one replaces the other.
        return Random().nextInt(NUMBER_OF_NOTIFICATION_IDS) + BASE_ID
    }

    companion object {
        private val TAG = MyFirebaseMessagingService::class.java.simpleName
        val PASSENGERS_TOPIC = "passengers"

        /**
         * Matched against the parsed "status" field in processDataMessage; a code not listed here
         * is ignored.
         */
        private const val DRIVER_ACCEPTED = 1
        private const val ADMIN_CANCELLED = 2
        private const val RIDE_STATUS_UPDATED = 3
        private const val DRIVER_CANCELLED = 4
        private const val DRIVER_LOCATION = 5
        private const val SHOW_CAR_SELECTOR = 6

        //For Call Center App
        private const val CALL_CENTER_RIDE_TIME_OUT = 7

        private const val BASE_URL = 10
        private const val LOGOUT = 11
        private const val BROADCAST_MESSAGE = 20


        /**
         * Lower bound of the random notification id range; it lies above the fixed status id.
         */
        private const val BASE_ID = 20
        private const val STATUS_NOTIFICATION_ID = 3
        private const val NUMBER_OF_NOTIFICATION_IDS = 100

        /**
         * JvmOverloads gives Java callers a no-argument form, which reads the current token from
         * FirebaseInstanceId. A null token does nothing; otherwise the token is stored locally
         * before it is sent through the server caller.
         */
        @JvmOverloads
        fun updateFcmToken(refreshedToken: String? = FirebaseInstanceId.getInstance().token) {
            if (refreshedToken != null) {
                MyLog.d(TAG, "Refreshed token: $refreshedToken")
                GlobalFactory.getPersistentGlobalState().fcmToken = refreshedToken
                GlobalFactory.getServerCaller().updateFCMToken(refreshedToken)
            }
        }
    }

}
