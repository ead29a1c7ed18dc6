/*
 * Feeds push payloads into MyFirebaseMessagingService as Firebase would and checks what the app
 * does with them: the persistent global state it rewrites, the notifications it posts and where
 * tapping them leads, and the EventBus events it publishes. Payloads come from AppHost.control,
 * whose JSON holds a data object that deliver flattens into string pairs of a RemoteMessage. The
 * test instance subscribes to six event types, registering before each test and unregistering
 * after, so heard holds the events of one test only. Ride tests first store a ride in state, then
 * read each change back from state.currentRide.
 */
package com.garvovik.letsgo.car.passenger.commons

import android.app.Notification
import android.widget.TextView
import com.garvovik.letsgo.car.passenger.AppHost
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.broadcast.BroadcastMessageActivity
import com.garvovik.letsgo.car.passenger.commons.notification.TimeoutNotificationChannel
import com.garvovik.letsgo.car.passenger.registration.RegistrationActivity
import com.garvovik.letsgo.car.passenger.riderequesting.AdminCancelledEvent
import com.garvovik.letsgo.car.passenger.riderequesting.DriverAcceptedEvent
import com.garvovik.letsgo.car.passenger.riderequesting.DriverCancelledEvent
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails.DriverStatuses
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingActivity
import com.garvovik.letsgo.car.passenger.riderequesting.RideStatusUpdated
import com.garvovik.letsgo.car.passenger.riderequesting.events.PassengerRideTimedOut
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push messages from the stand-in's driver side, handed to the app's messaging service as Firebase would. */
@RunWith(RobolectricTestRunner::class)
class PushMessagesTest {
    /**
     * Both are getters, not stored values, so each access reads the current application and the
     * current state object.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val state get() = GlobalFactory.getPersistentGlobalState()
    private val heard = mutableListOf<Any>()

    @Subscribe fun on(e: DriverAcceptedEvent) { heard += e }
    @Subscribe fun on(e: RideStatusUpdated) { heard += e }
    @Subscribe fun on(e: DriverLocationEvent) { heard += e }
    @Subscribe fun on(e: DriverCancelledEvent) { heard += e }
    @Subscribe fun on(e: AdminCancelledEvent) { heard += e }
    @Subscribe fun on(e: PassengerRideTimedOut) { heard += e }

    /**
     * Registering this instance is what makes the on methods receive events; unregistering after
     * each test keeps a finished instance from collecting later events.
     */
    @Before fun listen() = EventBus.getDefault().register(this)

    @After fun stop() = EventBus.getDefault().unregister(this)

    private fun deliver(message: JsonObject) {
        // Each value is read with asString, so every data entry must be a JSON primitive. A fresh
        // service is built and created for each message.
        val data = message.getAsJsonObject("data").entrySet().associate { it.key to it.value.asString }
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
                .onMessageReceived(RemoteMessage.Builder("app").setData(data).build())
    }

    /**
     * Takes the most recent notification AppHost reports, so it must be read right after the
     * delivery it checks.
     */
    private fun lastNotification(): Notification = AppHost.notifications().last()

    /**
     * The intent saved in the notification's content PendingIntent, which is what a tap would
     * start.
     */
    private fun tapTarget(n: Notification) = shadowOf(n.contentIntent).savedIntent

    /** A ride requested with the stand-in and stored as the app stores its current ride. */
    private fun storedRide(): Long {
        val id = AppHost.requestRide()
        // Marks the ride pending, so the later accept and status messages have a current ride to
        // update.
        state.currentRide = RideDetails(requestId = id, driverStatus = DriverStatuses.pending)
        return id
    }

    @Test
    fun rideMessagesStoreTheRideAndPostTheirEvents() {
        AppHost.signIn("Push Passenger")
        val id = storedRide()
        // Accept moves the ride from pending to accepted, stores the driver data, posts a
        // notification with the accepted text and sets RideRequestingActivity as its tap target.
        deliver(AppHost.control("accept?ride=$id"))
        assertEquals(DriverStatuses.accepted, state.currentRide.driverStatus)
        assertEquals("Ahmed Salem", state.driverData.name)
        assertEquals(app.getString(R.string.driver_accepted_notification_text), shadowOf(lastNotification()).contentText)
        assertEquals(RideRequestingActivity::class.java.name, tapTarget(lastNotification()).component!!.className)

        deliver(AppHost.control("status?ride=$id&status=onTheWay"))
        assertEquals(DriverStatuses.onTheWay, state.currentRide.driverStatus)
        // Rewraps only the data object of an accepted status; after onTheWay this backward update
        // must leave the status unchanged.
        deliver(JsonObject().apply { add("data", AppHost.control("status?ride=$id&status=accepted").getAsJsonObject("data")) })
        assertEquals("a backward update is ignored", DriverStatuses.onTheWay, state.currentRide.driverStatus)

        deliver(AppHost.control("move?ride=$id&lat=18.09&lng=-15.97"))
        assertEquals(LatLng(18.09, -15.97), state.currentRide.driverLocation)

        // A driver cancellation puts the ride back to pending and clears driverData; the admin
        // cancellation after it drops the ride to notRequested.
        deliver(AppHost.control("status?ride=$id&status=driverCancelled"))
        assertEquals(DriverStatuses.pending, state.currentRide.driverStatus)
        assertNull(state.driverData)

        deliver(AppHost.control("status?ride=$id&status=adminCancelled"))
        assertEquals(DriverStatuses.notRequested, state.currentRide.driverStatus)
        // Exactly five events, in this order; the ignored backward update must not add a second
        // RideStatusUpdated.
        assertEquals(listOf(DriverAcceptedEvent::class, RideStatusUpdated::class, DriverLocationEvent::class, DriverCancelledEvent::class, AdminCancelledEvent::class),
                heard.map { it::class })
    }

    @Test
    fun broadcastNotificationOpensTheMessage() {
        // Two broadcasts are sent so that the notification is picked by its title; single also
        // fails if two notifications carry the title Eid.
        deliver(AppHost.control("broadcast?title=Road+works&body=Take+the+coast+road"))
        deliver(AppHost.control("broadcast?title=Eid&body=Rides+are+half+price+today"))
        val eid = AppHost.notifications().single { it.extras.getCharSequence(Notification.EXTRA_TITLE) == "Eid" }
        // Opening the message screen with the notification's saved intent must show that
        // broadcast's title and body.
        val screen = Robolectric.buildActivity(BroadcastMessageActivity::class.java, tapTarget(eid)).setup().get()
        assertEquals("Eid", screen.findViewById<TextView>(R.id.messageTitle).text)
        assertEquals("Rides are half price today", screen.findViewById<TextView>(R.id.messageBody).text)
    }

    @Test
    fun accountMessagesChangeTheSettingsAndLogOut() {
        AppHost.signIn("Settings Push Passenger")
        // A payload without a status entry is ignored, so showCarSelector stays true after
        // sign-in.
        deliver(JsonObject().apply { add("data", JsonObject().apply { addProperty("show_car_selector", "false") }) })
        assertEquals("a message without a status is ignored", true, state.showCarSelector)
        // Status values arrive as strings. Status 6 applies the car selector flag, 10 sets the
        // base URL, and 11 clears the access token and starts RegistrationActivity.
        deliver(JsonObject().apply { add("data", JsonObject().apply { addProperty("status", "6"); addProperty("show_car_selector", "false") }) })
        assertEquals(false, state.showCarSelector)
        deliver(JsonObject().apply { add("data", JsonObject().apply { addProperty("status", "10"); addProperty("base_url", "https://api.example:4567") }) })
        assertEquals("https://api.example:4567", state.baseUrl)
        deliver(JsonObject().apply { add("data", JsonObject().apply { addProperty("status", "11") }) })
        assertEquals("", state.accessToken)
        assertEquals(RegistrationActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun callCenterTimeoutNotifiesOnItsChannelAndTellsTheAgent() {
        AppHost.signIn("Agent", AppHost.CALL_CENTER_PHONE)
        // The flag is set by hand after signing in with the call-center phone.
        state.isCallCenter = true
        val id = AppHost.requestRide()
        // A timed-out ride posts its notification on the timeout channel and publishes one
        // PassengerRideTimedOut carrying the signed-in name.
        deliver(AppHost.control("status?ride=$id&status=timedout"))
        assertEquals(TimeoutNotificationChannel.channelId, lastNotification().channelId)
        assertEquals(listOf(PassengerRideTimedOut("Agent")), heard)
    }

    @Test
    fun aRefreshedTokenIsSentToTheServer() {
        val phone = AppHost.signIn("Token Passenger")
        // onNewToken is called directly. The server copy is polled because it arrives later, and
        // then the stored fcmToken must match it.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("token-for-$phone")
        AppHost.waitFor { AppHost.fcmOf(phone) == "token-for-$phone" }
        assertEquals("token-for-$phone", state.fcmToken)
    }
}
