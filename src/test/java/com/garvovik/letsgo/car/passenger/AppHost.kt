package com.garvovik.letsgo.car.passenger

import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.login.ReceivedPassengerData
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.backend.Backend
import java.net.BindException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random
import java.util.concurrent.TimeUnit

/**
 * The host's part for tests and the start harness: the backend stand-in on the port the app's URL
 * names, its driver-side control, and waiting while the main looper runs.
 */
object AppHost {
    const val PORT = 4567
    /** Marked as a call-center account in the stand-in's data. */
    const val CALL_CENTER_PHONE = "22230000000"

    fun ensureBackend() {
        try {
            Backend.start("127.0.0.1", PORT)
        } catch (e: BindException) {
            // already running in this JVM (another test's class loader) or by hand
        }
    }

    /** Calls the stand-in's control, e.g. control("accept?ride=3"). */
    fun control(path: String): JsonObject = post("control/$path", null, "")

    private fun post(path: String, type: String?, body: String, authorization: String? = null): JsonObject {
        val connection = URL("https://localhost:$PORT/$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        if (authorization != null) connection.setRequestProperty("Authorization", authorization)
        if (type != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", type)
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        return connection.inputStream.use { JsonParser.parseString(it.reader().readText()).asJsonObject }
    }

    /**
     * Signs a passenger in (or up, for a new phone) with the stand-in, as the phone and code screens
     * would, and stores the session the way the app does; returns the phone.
     */
    fun signIn(name: String, phone: String = "9198" + (10_000_000 + Random().nextInt(89_999_999))): String {
        ensureBackend()
        post("api/public/passenger/v1/verification/submit_phone", "application/json", "{\"phone\":\"$phone\"}")
        val code = control("code?phone=$phone").get("code").asString
        val known = post("api/public/passenger/v1/verification/verify_code", "application/json", "{\"phone\":\"$phone\",\"verificationCode\":\"$code\"}").get("token")
        val token = known?.asString ?: post("api/passenger/v1/register", "application/x-www-form-urlencoded",
                "email=$phone&full_name=${name.replace(" ", "+")}&phone=$phone&is_male=true").get("access_token").asString
        GlobalFactory.getPersistentGlobalState().apply {
            setToken(token)
            passengerData = ReceivedPassengerData(name, phone, null, phone, true, true)
            isLoggedIn = true
        }
        return phone
    }

    private val token get() = GlobalFactory.getPersistentGlobalState().accessToken

    /** Requests a ride to the university with the stand-in for the signed-in passenger; returns its id. */
    fun requestRide(): Long {
        val point = "pickup_lat=18.08&pickup_lng=-15.96&dest_lat=18.1005&dest_lng=-15.9512"
        val priceToken = post("api/passenger/v1/price", "application/x-www-form-urlencoded",
                "$point&time=now&ride_distance=2.5&ride_duration=5&car_type_id=1&by_call_center=false", token).get("priceToken").asString
        return post("api/passenger/v1/request_ride", "application/x-www-form-urlencoded",
                "$point&pickup_address=Here&dest_address=There&car_type_id=1&time=now&notes=&price=0&price_before_discount=0&price_token=$priceToken", token)
                .get("request_id").asLong
    }

    /** Whether the stand-in holds the signed-in passenger's agreement to the terms. */
    fun termsAgreed() = post("api/passenger/v1/terms/check", null, "", token).get("agree").asBoolean

    fun fcmOf(phone: String): String? = control("fcm?phone=$phone").get("fcmToken")?.takeIf { !it.isJsonNull }?.asString

    /** Issues an FCM token to the app, as Google Play services does. */
    fun issueFcmToken(fcmToken: String) {
        val store = FirebaseInstanceId::class.java.getDeclaredField("store").apply { isAccessible = true }.get(null)
        store.javaClass.getMethod("saveToken", String::class.java, String::class.java, String::class.java, String::class.java, String::class.java)
                .apply { isAccessible = true }.invoke(store, "", "123456789012", "*", fcmToken, "0")
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            Thread.sleep(20)
        }
    }

    /** The shown dialog that holds the view, once it is there (another dialog, such as the terms, may come later). */
    fun dialogWith(id: Int): Dialog {
        var found: Dialog? = null
        waitFor { found = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }; found != null }
        return found!!
    }

    /** The shown alert with this message, once it is there. */
    fun alertWith(message: String): android.app.AlertDialog {
        var found: android.app.AlertDialog? = null
        waitFor { found = ShadowDialog.getShownDialogs().filterIsInstance<android.app.AlertDialog>().lastOrNull { it.isShowing && shadowOf(it).message == message }; found != null }
        return found!!
    }

    /** The texts of the text views that show under root, in layout order. */
    fun texts(root: View): List<String> =
            if (root is ViewGroup) (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
            else if (root is TextView && root.isShown) listOf(root.text.toString()) else emptyList()

    /** The notifications the app has posted. */
    fun notifications(): List<Notification> =
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications

    /** Runs the main looper for a while, so that answers from the stand-in arrive. */
    fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        waitFor(ms + 1000) { System.currentTimeMillis() >= end }
    }
}
