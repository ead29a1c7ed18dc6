/*
 * Keeps a Google map showing one tracked ride: pickup and destination markers, a route between
 * them, and a driver marker that slides to each new position. onMapReady must run first to hand
 * over the map. Until then addMarker returns null, so no pickup or destination position is stored,
 * and the next showRideMarkersAndRoute call sees a change and tries again. showRideMarkersAndRoute
 * compares the ride's coordinates with the stored marker positions and redraws only what differs.
 * It then asks MapManager.MapRouter for directions, whose success callback draws the polyline and
 * refits the camera. Driver updates arrive separately through showDriverMarker and
 * clearDriverMarker.
 */
package com.garvovik.letsgo.car.passenger.track

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.akexorcist.googledirection.util.DirectionConverter
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.maps.GeoApiContext
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.riderequesting.MapManager
import com.garvovik.letsgo.car.passenger.commons.withDirectionsHost
import kotlin.math.min

class TrackRideMapManager(val context: Context) : OnMapReadyCallback {
    private var map: GoogleMap? = null

    private val initialPoint = LatLng(15.591057, 32.559634)

    /**
     * Last driver position paired with its marker. The marker half is null if the driver was added
     * before the map was ready; the next call with a different position then adds a marker.
     */
    private var driverMarkerTuple: Pair<LatLng?, Marker?>? = null

    /**
     * Set only when a marker was actually added, so a null pair means nothing is shown and the
     * next ride update counts as a change.
     */
    private var pickupMarkerTuple: Pair<LatLng?, Marker?>? = null
    private var destinationMarkerTuple: Pair<LatLng?, Marker?>? = null
    private var route: Polyline? = null

    override fun onMapReady(googleMap: GoogleMap?) {
        map = googleMap
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(initialPoint, 13f))
    }

    /**
     * bottomPadding becomes map padding, so every later camera fit keeps the points above that
     * many pixels. Routing runs only if pickup or destination changed. For example, an unchanged
     * pickup with a new destLat redraws just the destination marker and re-routes.
     */
    fun showRideMarkersAndRoute(ride: TrackRideDto, bottomPadding: Int) {
        map?.setPadding(0, 0, 0, bottomPadding)

        var shouldRoute = false
        val pickupHasNotChanged = pickupHasNotChanged(ride)
        if (!pickupHasNotChanged) {
            updatePickupPointMarker(ride)
            shouldRoute = true
        }
        val destinationHasNotChanged = destinationHasNotChanged(ride)
        if (!destinationHasNotChanged) {
            clearDestinationPointMarker()
            // If destLat or destLng is null, the old marker stays cleared and none is added, which
            // sends routeAndMoveCamera down its pickup-only branch.
            ride.destLat?.let { destLat ->
                ride.destLng?.let { destLng ->
                    updateDestPointMarker(destLat, destLng)
                }
            }
            shouldRoute = true
        }
        if (!shouldRoute) return

        // Nothing is routed unless a pickup marker is on the map.
        pickupMarkerTuple?.first?.let { pickup ->
            routeAndMoveCamera(destinationMarkerTuple?.first, pickup)
        }
    }

    /**
     * With a destination, the camera is fitted to the two end points here. It is fitted again to
     * the whole path whenever MapRouter calls onDirectionOk.
     */
    private fun routeAndMoveCamera(destination: LatLng?, pickup: LatLng) {
        Log.d("showRideMarker", "Nothing changed. New updates. Routing")
        destination?.let {
            // update cam with route
            getRoute({ _, dirPostionList, _ ->
                showRoute(dirPostionList)
                moveCameraToRoute(dirPostionList)
            })
            // update cam default
            moveCameraToRoute(arrayListOf(pickup, destination))
        } ?: kotlin.run {
            // The destination was removed, and its route with it; just move cam to pickup
            route?.remove()
            moveCameraToRoute(arrayListOf(pickup))
        }
    }

    private fun updatePickupPointMarker(ride: TrackRideDto) {
        clearPickupPointMarker()
        val pickupPosition = LatLng(ride.pickupLat, ride.pickupLng)
        // Stored only once the marker is shown, so a later update adds it when the map is ready.
        pickupMarkerTuple =
            addMarker(pickupPosition, "Pickup", R.drawable.pickup_new)?.let { pickupPosition to it }
    }

    private fun updateDestPointMarker(destLat: Double, destLng: Double) {
        clearDestinationPointMarker()
        val destinationLatLng = LatLng(destLat, destLng)
        destinationMarkerTuple =
            addMarker(
                destinationLatLng,
                "Destination",
                R.drawable.dest_new
            )?.let { destinationLatLng to it }
    }

    /**
     * A Double compared with a null stored position is never equal, so a missing pickup marker
     * always counts as changed.
     */
    private fun pickupHasNotChanged(ride: TrackRideDto) =
        ride.pickupLat == pickupMarkerTuple?.first?.latitude &&
                ride.pickupLng == pickupMarkerTuple?.first?.longitude

    private fun destinationHasNotChanged(ride: TrackRideDto) =
        ride.destLat == destinationMarkerTuple?.first?.latitude &&
                ride.destLng == destinationMarkerTuple?.first?.longitude

    /**
     * Fits the smallest box that holds every point. It leaves 180 px inside the map padding on
     * each side and animates over 600 ms.
     */
    private fun moveCameraToRoute(routes: ArrayList<LatLng>) {
        val latlngBuilder = LatLngBounds.Builder()
        for (route in routes) {
            latlngBuilder.include(route)
        }
        val padding = 180 // offset from edges of the map in pixels
        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(latlngBuilder.build(), padding)

        map?.animateCamera(cameraUpdate, 600, null)
    }

    /**
     * snippet is used as the drawable resource for the icon, not as marker text.
     */
    private fun addMarker(position: LatLng, title: String, snippet: Int): Marker? {
        val options = MarkerOptions().position(position).apply {
            this.title(title).icon(BitmapDescriptorFactory.fromResource(snippet))
        }
        // Returns null while the map is not ready; the callers then store no position.
        return map?.addMarker(options)
    }

    /**
     * Forgetting the position too means the next showDriverMarker adds a fresh marker instead of
     * animating the old one.
     */
    fun clearDriverMarker() {
        driverMarkerTuple?.second?.remove()
        driverMarkerTuple = null
    }

    private fun clearPickupPointMarker() {
        pickupMarkerTuple?.second?.remove()
        pickupMarkerTuple = null
    }

    private fun clearDestinationPointMarker() {
        destinationMarkerTuple?.second?.remove()
        destinationMarkerTuple = null
    }

    /**
     * Directions are requested only when both pickup and destination positions are stored;
     * otherwise no callback ever runs. A new GeoApiContext is built on each call from the key
     * string resource, with withDirectionsHost applied. The ArrayList passed to onDirectionOk is
     * the path used for drawing and camera fitting.
     */
    private fun getRoute(
        onDirectionOk: (Float, ArrayList<LatLng>, Double) -> Unit,
        onDirectionNotOk: () -> Unit = {},
        onDirectionFailure: () -> Unit = {}
    ) {
        pickupMarkerTuple?.first?.let { pickupLatLng ->
            destinationMarkerTuple?.first?.let { destinationLatLng ->
                val geoApiContext = GeoApiContext.Builder()
                    .apiKey(context.getString(R.string.google_developers_api_key))
                    .withDirectionsHost()
                    .build()

                MapManager.MapRouter(
                    geoApiContext,
                    com.google.maps.model.LatLng(
                        pickupLatLng.latitude,
                        pickupLatLng.longitude
                    ),
                    com.google.maps.model.LatLng(
                        destinationLatLng.latitude,
                        destinationLatLng.longitude
                    ),
                    context, onDirectionOk, onDirectionNotOk, onDirectionFailure
                )
            }
        }
    }

    /**
     * An empty list leaves any previous route in place.
     */
    private fun showRoute(routes: ArrayList<LatLng>) {
        if (routes.isNotEmpty()) {
            val options = DirectionConverter.createPolyline(context, routes, 6, Color.parseColor("#3b84c5"))
            // This overrides the colour given to createPolyline, so the drawn route uses
            // colorAccent.
            options.color(ContextCompat.getColor(context, R.color.colorAccent))
            // The new route replaces the one drawn for the earlier pickup or destination.
            route?.remove()
            route = map?.addPolyline(options)
        }
    }

    /**
     * The stored position is updated as soon as a slide starts. So if the driver moves from (a, b)
     * to (c, d), a repeat of (c, d) during the 3-second slide is ignored.
     */
    fun showDriverMarker(driverLat: Double, driverLng: Double) {
        if (driverMarkerTuple?.first?.latitude == driverLat && driverMarkerTuple?.first?.longitude == driverLng) {
            return // No change in position
        }
        val driverPosition = LatLng(driverLat, driverLng)

        if (driverMarkerTuple?.second != null) {
            driverMarkerTuple?.second?.let {
                animateMarker(it, driverPosition, false)
                driverMarkerTuple = driverPosition to it
            }
        } else {
            driverMarkerTuple =
                driverPosition to addMarker(driverPosition, "Driver", R.mipmap.driver_marker)
        }
    }

    /**
     * Handler() binds to the calling thread's Looper, so this must run on a thread that has one.
     * The start point is projected to a screen pixel and back, so it is snapped to screen
     * resolution. Without a map projection the marker is not moved at all.
     */
    private fun animateMarker(marker: Marker, toPosition: LatLng, hideMarker: Boolean) {
        val duration: Long = 3000
        val handler = Handler()
        val start: Long = SystemClock.uptimeMillis()
        val projection: Projection? = map?.projection
        val startPoint: Point? = projection?.toScreenLocation(marker.position)
        if (projection == null || startPoint == null) {
            return
        }
        val startLatLng: LatLng? = projection.fromScreenLocation(startPoint)
        val interpolator = LinearInterpolator()
        if (startLatLng == null) {
            return
        }
        handler.post(object : Runnable {
            override fun run() {
                val elapsed: Long = SystemClock.uptimeMillis() - start
                // Capping the ratio at 1 makes the last frame land exactly on toPosition. With
                // duration 3000, 1500 ms elapsed gives t = 0.5, so the marker sits halfway in both
                // latitude and longitude.
                val t: Float = interpolator.getInterpolation(min(1f, elapsed.toFloat() / duration))
                val lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude
                val lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude
                marker.position = LatLng(lat, lng)
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16)
                } else {
                    // hideMarker is false from showDriverMarker, so the driver marker stays
                    // visible.
                    marker.isVisible = !hideMarker
                }
            }
        })
    }

}
