package com.garvovik.letsgo.car.passenger.riderequesting

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.garvovik.letsgo.car.passenger.AppHost
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.GlobalFactory
import com.garvovik.letsgo.car.passenger.commons.MyFirebaseMessagingService
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import me.toptas.fancyshowcase.FancyShowCaseView
import org.robolectric.Robolectric

/** The map screen as a passenger uses it in tests: RideRequestingActivity with its fragment. */
class MapScreen(val activity: RideRequestingActivity) {
    val fragment get() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as RideRequestingFragment

    val map: GoogleMap by lazy {
        var found: GoogleMap? = null
        (fragment.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { found = it }
        AppHost.waitFor { found != null }
        found!!
    }

    fun view(id: Int): View = activity.findViewById(id)

    fun text(id: Int) = (view(id) as TextView).text.toString()

    fun shown(id: Int) = activity.findViewById<View>(id)?.isShown == true

    /** Where the view is drawn in the window, clipped by its parents. */
    fun rect(id: Int) = Rect().also { view(id).getGlobalVisibleRect(it) }

    /** A finger's tap at the middle of the view as drawn, delivered to the window like a real one, after tapping away the guide overlays. */
    fun tap(id: Int) {
        fun touch(x: Float, y: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, y, 0))
        }.also { AppHost.settle(100) }
        while ((activity.window.decorView as ViewGroup).children.any { it is FancyShowCaseView }) touch(1f, 1f)
        val at = rect(id)
        touch(at.exactCenterX(), at.exactCenterY())
    }

    fun click(id: Int) {
        view(id).performClick()
        AppHost.settle(200)
    }

    /** Drags the map so that its centre is at the point, as a passenger's gesture does. */
    fun dragTo(lat: Double, lng: Double) {
        map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(lat, lng)), GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
        AppHost.settle(1500)
    }

    fun waitText(id: Int, condition: (String) -> Boolean) = AppHost.waitFor { activity.findViewById<TextView>(id)?.let { it.isShown && condition(it.text.toString()) } == true }

    /** Hands a push message from the stand-in's driver side to the app's messaging service, as Firebase would. */
    fun push(message: JsonObject) {
        val data = message.getAsJsonObject("data").entrySet().associate { it.key to it.value.asString }
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("app").setData(data).build())
        AppHost.settle(500)
    }

    /** Pickup at the starting point, destination at the university: the details card with its price. */
    fun routeToUniversity() {
        AppHost.waitFor { text(R.id.pickupPlaceAutoComplete).isNotEmpty() && shown(R.id.add_point) }
        click(R.id.add_point)
        dragTo(UNIVERSITY.latitude, UNIVERSITY.longitude)
        waitText(R.id.destinationPlaceAutoComplete) { it == "Route de Nouadhibou, Nouakchott" }
        click(R.id.add_point)
        waitText(R.id.rideDetailsPrice) { it.endsWith("MRU") }
    }

    fun requestRide(): String {
        click(R.id.request_ride)
        waitText(R.id.rideBookingKey) { it.startsWith("LG") }
        return text(R.id.rideBookingKey)
    }

    /** The cancellation dialog's reasons that show, by number (1–6). */
    fun shownReasons(dialog: android.app.Dialog) = listOf(R.id.cancellationReason1, R.id.cancellationReason2, R.id.cancellationReason3,
            R.id.cancellationReason4, R.id.cancellationReason5, R.id.cancellationReason6).mapIndexedNotNull { i, id -> if (dialog.findViewById<View>(id).visibility == View.VISIBLE) i + 1 else null }

    val rideId get() = GlobalFactory.getPersistentGlobalState().currentRide.requestId

    companion object {
        val UNIVERSITY = LatLng(18.1005, -15.9512)

        fun open(name: String = "Map Passenger"): MapScreen {
            AppHost.signIn(name)
            val screen = MapScreen(Robolectric.buildActivity(RideRequestingActivity::class.java).setup().get())
            AppHost.settle(500)
            return screen
        }
    }
}
