package com.garvovik.letsgo.car.passenger

import android.os.Looper
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.login.ReceivedPassengerData
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Shadows.shadowOf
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

    fun ensureBackend() {
        try {
            Backend.start("127.0.0.1", PORT)
        } catch (e: BindException) {
            // already running in this JVM (another test's class loader) or by hand
        }
    }

    /** Calls the stand-in's control, e.g. control("accept?ride=3"). */
    fun control(path: String): JsonObject = post("control/$path", null, "")

    private fun post(path: String, type: String?, body: String): JsonObject {
        val connection = URL("http://127.0.0.1:$PORT/$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        if (type != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", type)
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        return connection.inputStream.use { JsonParser.parseString(it.reader().readText()).asJsonObject }
    }

    /**
     * Signs a new passenger up with the stand-in (as the phone and code screens would) and stores
     * the session the way the app does after sign-up; returns the phone.
     */
    fun signIn(name: String, phone: String = "9198" + (10_000_000 + Random().nextInt(89_999_999))): String {
        ensureBackend()
        post("api/public/passenger/v1/verification/submit_phone", "application/json", "{\"phone\":\"$phone\"}")
        val code = control("code?phone=$phone").get("code").asString
        post("api/public/passenger/v1/verification/verify_code", "application/json", "{\"phone\":\"$phone\",\"verificationCode\":\"$code\"}")
        val token = post("api/passenger/v1/register", "application/x-www-form-urlencoded",
                "email=$phone&full_name=${name.replace(" ", "+")}&phone=$phone&is_male=true").get("access_token").asString
        GlobalFactory.getPersistentGlobalState().apply {
            setToken(token)
            passengerData = ReceivedPassengerData(name, phone, null, phone, true, true)
            isLoggedIn = true
        }
        return phone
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

    /** Runs the main looper for a while, so that answers from the stand-in arrive. */
    fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        waitFor(ms + 1000) { System.currentTimeMillis() >= end }
    }
}
