/*
 * Drives the Google Map on the ride-requesting screen. When getMapAsync delivers the map, it
 * centres the camera and, once permission is held, enables the my-location layer. On every camera
 * idle it reports the centre to currentLocationListener and the fragment, then refreshes nearby
 * place markers from the server. Ride points from getPoints are drawn as pickup and destination
 * markers and tracked in pointsList (order) and mapPoints (marker per position), which the camera
 * helpers and getPostEta read. Almost every method is a no-op while googleMap is still null.
 * currentLocationListener must be assigned before the first idle or driver update.
 */
package com.garvovik.letsgo.car.passenger.riderequesting


import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import com.akexorcist.googledirection.util.DirectionConverter
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.maps.DirectionsApi
import com.google.maps.GeoApiContext
import com.google.maps.PendingResult
import com.google.maps.model.DirectionsResult
import com.google.maps.model.LatLng as MapsLatLng
import com.google.maps.model.TravelMode
import com.garvovik.letsgo.car.passenger.R
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyLog
import com.garvovik.letsgo.car.passenger.commons.makeNetworkCall
import com.garvovik.letsgo.car.passenger.riderequesting.search.GetInAreaPlaces
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.anko.runOnUiThread
import kotlin.math.abs
import com.garvovik.letsgo.car.passenger.commons.withDirectionsHost

/**
 * Copies the coordinates into a provider-less Location so distanceTo can be used.
 */
private val com.google.android.gms.maps.model.LatLng.toLocation: Location
    get() {
        val location = Location("")
        location.latitude = latitude
        location.longitude = longitude
        return location
    }

/**
 * Converts the Android maps LatLng into the web-services LatLng that DirectionsApi takes;
 * toAndroidLatLng below does the reverse.
 */
val com.google.android.gms.maps.model.LatLng.toMapLatLng: MapsLatLng
    get() = MapsLatLng(latitude, longitude)

val MapsLatLng.toAndroidLatLng: com.google.android.gms.maps.model.LatLng
    get() = com.google.android.gms.maps.model.LatLng(lat, lng)

class MapManager(val view: RideRequestingFragment,
                 val onPointAdded: (LatLng, isPickup: Boolean) -> Unit,
                 val getPoints: () -> List<PointWithAddress>,
                 val getDirectionPositionList: () -> ArrayList<LatLng>,
                 val locationManager: DeviceLocationManager,
                 val locationPermissionManager: LocationPermissionManager
) : OnMapReadyCallback {
     private var googleMap: GoogleMap? = null
     private val context = view.context
     // The fragment's layout must already contain a SupportMapFragment with id map, or this cast
     // throws at construction.
     private val mapFragment: SupportMapFragment = view.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
     private val tag = javaClass.simpleName
     private var route: Polyline? = null
     private val initialPoint = KHARTOUM_CENTER_LATLNG
     private val zoomLevel = 18.2f
     // Camera target as of the last idle event; also used as the fallback whenever the map is not
     // ready.
     var currentPoint = LatLng(initialPoint.latitude, initialPoint.longitude)
     private var currentDriverLocation: Marker? = null
     // Reading this before it is assigned throws; onMapIdle and onAvailableDriversLocations both
     // invoke it.
     lateinit var currentLocationListener: (LatLng) -> Unit
     private var locationButton: View? = null
     private var relocateButtonLayoutParams: RelativeLayout.LayoutParams? = null
     private val locationMarkers = ArrayList<Marker>()

     // Keyed by position, so a point already drawn is not drawn twice; pointsList keeps the order,
     // so its first entry is the pickup and its last the latest point.
     private var mapPoints = mutableMapOf<LatLng, Marker?>()
     private var pointsList = mutableListOf<LatLng>()
     // Public because EtaCalculator reads the positions of these markers.
     var previousDriversLocations = arrayListOf<Marker>()

     companion object {
          val KHARTOUM_CENTER_LATLNG = LatLng(18.0801783, -15.9617955)
     }

     init {
          // onMapReady runs later; until then googleMap is null and every map call is skipped.
          mapFragment.getMapAsync(this)
     }

     override fun onMapReady(map: GoogleMap?) {
          MyLog.d(tag, "onMapReady")
          // A null map leaves the manager inert.
          map?.let { googleMap ->
               MyLog.d(tag, "onMapReady map != null")
               googleMap.uiSettings.isRotateGesturesEnabled = false
               this.googleMap = googleMap
               // Starts at zoom 16; zoomLevel is used only when animating to ride points.
               googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(initialPoint, 16f))

               googleMap.setOnCameraIdleListener { onMapIdle() }

               googleMap.setOnCameraMoveStartedListener {
                    view.onMapCameraMoveStarted()
               }

               // Runs now or after the permission result, and centres on the first fix the
               // location manager delivers.
               locationPermissionManager.withLocationPermission {
                    MyLog.d(tag, "onMapReady enable map location")
                    this@MapManager.googleMap?.isMyLocationEnabled = true
                    locationManager.callOnceWithLocation { latLng ->
                         MyLog.d(tag, "onMapReady locationManager.getLocation")
                         moveCamera(latLng)
                    }
               }

               // Move the map's built-in my-location button to the bottom of the map
               locationButton = (mapFragment.view!!.findViewById<View>("1".toInt()).parent as View).findViewById("2".toInt())
               // Moves the button from the top to the bottom of its RelativeLayout; passing 0
               // removes the top rule.
               relocateButtonLayoutParams = locationButton?.layoutParams as? RelativeLayout.LayoutParams
               relocateButtonLayoutParams?.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
               relocateButtonLayoutParams?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
               // Places the button 220 dp from the bottom and, per setRelocateButtonMargin, 20 dp
               // from the right.
               setRelocateButtonMargin(220)
               setMapPadding(0, 0)
          }
     }


     private fun showLocationsInMap() {


          val cameraPosition = googleMap?.cameraPosition
          MyLog.d(tag, "ZOOOOOOM" + cameraPosition?.zoom)

          cameraPosition?.let {
               // Above zoom 15 the visible bounds are sent to the server; at lower zoom the
               // existing place markers are only removed.
               if (it.zoom > 15) {
                    val bounds: LatLngBounds? = googleMap?.projection?.visibleRegion?.latLngBounds


                    val topRight: LatLng? = bounds?.northeast
                    val bottomLeft: LatLng? = bounds?.southwest

                    makeNetworkCall {
                         if (topRight != null && bottomLeft != null) {

                              // Bounds are passed as north, south, east, west latitudes and
                              // longitudes, in that order.
                              val requestDto = GetInAreaPlaces.RequestDto(topRight.latitude, bottomLeft.latitude, topRight.longitude, bottomLeft.longitude)
                              val response = ServerCaller().getInAreaPlaces(requestDto)

                              // Map objects are changed on Dispatchers.Main, after the server
                              // response has been obtained.
                              withContext(Dispatchers.Main) {
                                   locationMarkers.forEach {
                                        it.remove()
                                   }
                                   val centerLocation: LatLng = getScreenCenterLocation()
                                   response.promo?.let { promo ->
                                        promo.sortBy {
                                             abs(it.lat - centerLocation.latitude) + abs(it.lng - centerLocation.longitude)
                                        }

                                        promo.forEach { place ->
                                             val marker = googleMap?.addMarker(
                                                     MarkerOptions()
                                                             .position(LatLng(place.lat, place.lng))
                                                             .icon(BitmapDescriptorFactory.fromBitmap(generateSmallIcon(context
                                                                     ?: return@forEach, getMarkerIcon(place.placeType))))
                                                             .title(place.name)
                                             )
                                             if (marker != null) {
                                                  locationMarkers += marker
                                             }

                                             // Only the nearest place opens its info window.
                                             if (place == promo.first() && marker != null)
                                                  marker.showInfoWindow()
                                        }
                                   }

                              }
                         }
                    }

               } else {
                    locationMarkers.forEach {
                         it.remove()
                    }
               }
          }
     }

     internal fun generateSmallIcon(context: Context, resourse: Int): Bitmap {
          val imageBitmap: Bitmap = BitmapFactory.decodeResource(context.resources, resourse)
          // Fixed at 60x60 px whatever the screen density.
          return Bitmap.createScaledBitmap(imageBitmap, 60, 60, false)
     }

     private fun onMapIdle() {
          // Falls back to the default centre when the map is not ready.
          currentPoint = googleMap?.cameraPosition?.target ?: KHARTOUM_CENTER_LATLNG
          currentLocationListener(currentPoint)
          view.onMapIdle()
          showLocationsInMap()
     }

     // Converts bottomPadding from unit (dp by default) to pixels, e.g. 220 dp at density 2 gives
     // 440 px; the right margin is always 20 in the same unit.
     fun setRelocateButtonMargin(bottomPadding: Int, unit: Int = TypedValue.COMPLEX_UNIT_DIP) {
          val bottomInDp: Int = TypedValue.applyDimension(
                  unit,
                  bottomPadding.toFloat(),
                  context?.resources?.displayMetrics).toInt()


          val right: Int = TypedValue.applyDimension(
                  unit,
                  20f,
                  context?.resources?.displayMetrics).toInt()

          relocateButtonLayoutParams?.setMargins(0, 0, right, bottomInDp)
          locationButton?.requestLayout()

     }

     // Padding moves where the camera centres and how bounds fit; left and right padding stay 0.
     fun setMapPadding(bottomPadding: Int, topPadding: Int, unit: Int = TypedValue.COMPLEX_UNIT_DIP) {
          val bottomInDp: Int = TypedValue.applyDimension(
                  unit,
                  bottomPadding.toFloat(),
                  context?.resources?.displayMetrics).toInt()

          val topInDp: Int = TypedValue.applyDimension(
                  unit,
                  topPadding.toFloat(),
                  context?.resources?.displayMetrics).toInt()

          googleMap?.setPadding(0, topInDp, 0, bottomInDp)
     }

     fun showRoute() {
          val path: ArrayList<LatLng> = getDirectionPositionList()
          if (path.isNotEmpty()) {
               // Width 3 in a fixed colour; clear() removes it along with everything else on the
               // map.
               route = googleMap?.addPolyline(DirectionConverter.createPolyline(context, path, 3, Color.parseColor("#4C6E9B")))
          }
     }

     // Removes every ride-point marker and redraws from getPoints, so both collections are rebuilt
     // in getPoints order.
     fun updateRidePointsMarkers(showMarkerName: Boolean = false) {
          hideRidePointsMarkers()
          val points = getPoints()
          points.forEach {
               // A duplicate position is drawn once; later occurrences are skipped.
               if (!mapPoints.containsKey(it.latLng)) {
                    val marker = getMarker(it)
                    mapPoints[it.latLng] = marker
                    pointsList.add(it.latLng)
                    // Sizes are equal only once the last new point has been added, so at most that
                    // marker shows its title, and only when requested.
                    if (showMarkerName && points.size == mapPoints.size && marker != null) {
                         marker.showInfoWindow()
                    }
               }
          }
     }

     fun shiftCameraSlightly() {
          if (pointsList.isNotEmpty()) {
               val lastPoint = pointsList.last()
               // Targets about 0.007 degrees north-east of the last point without changing the
               // zoom.
               moveCamera(LatLng(lastPoint.latitude + 0.007, lastPoint.longitude + 0.007))
          }
     }

     fun animateToPickupPoint() {
          if (pointsList.isNotEmpty()) {
               val lastPoint = pointsList.last()
               // Targets a small southward offset from the last point at zoom 18.2, over 2 s.
               googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lastPoint.latitude - 0.0002, lastPoint.longitude), zoomLevel), 2000, null)
          }
     }

     fun animateToDestinationPoint() {
          // Redraws first so pointsList reflects the latest points.
          updateRidePointsMarkers()
          if (pointsList.isNotEmpty()) {
               val lastPoint = pointsList.last()
               googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lastPoint.latitude - 0.0005, lastPoint.longitude), zoomLevel), 2000, null)
          }
     }

     private fun hideRidePointsMarkers() {
          pointsList.forEach {
               mapPoints[it]?.remove()
          }
          // Both collections are replaced only after each marker has been removed from the map.
          pointsList = mutableListOf()
          mapPoints = mutableMapOf()
     }

     fun moveCamera(pointLatLng: LatLng?) {
          if (pointLatLng != null) {
               googleMap?.animateCamera(CameraUpdateFactory.newLatLng(pointLatLng))
          } else {
               MyLog.d(tag, "move camera received a null LatLng")
          }
     }

     fun setCurrentPointLatLng(isPickup: Boolean) {
          // Uses the live camera target, or else the last idle position.
          val currentPositionLatLng = googleMap?.cameraPosition?.target ?: currentPoint
          onPointAdded(currentPositionLatLng, isPickup)
     }


     private fun getMarker(point: PointWithAddress): Marker? {
          val markerOptions = MarkerOptions()
                  .position(point.latLng)
                  .title(point.pointAddress)

          // The first point drawn gets the pickup icon and every later one the destination icon,
          // both scaled to 100x100 px; a null context yields no marker.
          if (mapPoints.isEmpty()) {
               val imageBitmap: Bitmap = BitmapFactory.decodeResource(context?.resources
                       ?: return null, R.drawable.pickup_new)
               val resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, 100, 100, false)
               markerOptions.icon(BitmapDescriptorFactory.fromBitmap(resizedBitmap))
          } else {
               val imageBitmap: Bitmap = BitmapFactory.decodeResource(context?.resources ?: return null, R.drawable.dest_new)
               val resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, 100, 100, false)
               markerOptions.icon(BitmapDescriptorFactory.fromBitmap(resizedBitmap))
          }

          return googleMap?.addMarker(markerOptions)
     }


     fun getRoute(
             onDirectionOk: (distance: Float, shape: ArrayList<LatLng>, duration: Double) -> Unit,
             onDirectionNotOk: () -> Unit,
             onDirectionFailure: () -> Unit
     ) {
          val points = getPoints()
          MyLog.e(tag, "Received ${points.size} points for routing")
          // Only exactly two points (pickup and destination) are routed; any other count reports
          // failure at once.
          if (points.size != 2) {
               onDirectionFailure()
               return
          }

          // This local context shadows the property; this.context below is the Android context.
          val context = GeoApiContext.Builder()
                  .apiKey(context?.getString(R.string.google_developers_api_key))
                  .withDirectionsHost()
                  .build()

          val origin = points[0].latLng.toMapLatLng
          val destination = points[1].latLng.toMapLatLng

          if (this.context != null)
               // Constructing MapRouter sends the request, and results come back through its
               // callbacks.
               MapRouter(context, origin, destination, this.context, onDirectionOk, onDirectionNotOk, onDirectionFailure)
     }


     // Replaces all driver markers with new ones at the given positions, then reports the current
     // point again so listeners such as the ETA estimate recompute.
     fun onAvailableDriversLocations(driversLocations: List<LatLng>) {
          previousDriversLocations.forEach {
               it.remove()
          }
          previousDriversLocations = arrayListOf()
          val imageBitmap: Bitmap = BitmapFactory.decodeResource(context?.resources, R.mipmap.driver_marker)
          val markerOptions = MarkerOptions()
          // One MarkerOptions is reused; its position is reset for each driver before addMarker.
          markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(imageBitmap, 40, 73, false)))

          driversLocations
                  .map { googleMap?.addMarker(markerOptions.position(it)) }
                  .forEach {
                       if (it != null)
                            previousDriversLocations.add(it)
                  }

          currentLocationListener(currentPoint)
     }


     // Padding here is in pixels. The camera frames the first and last ride points; if there are
     // no points only the padding changes.
     fun moveCameraToRoute(bottomPaddingInPx: Int, topPaddingInPx: Int) {
          setMapPadding(bottomPaddingInPx, topPaddingInPx, TypedValue.COMPLEX_UNIT_PX)
          val firstPoint = pointsList.firstOrNull() ?: currentPoint
          pointsList.lastOrNull()?.let {
               moveCameraToPoints(listOf(firstPoint, it))
          }
     }


     // Does nothing until a driver marker exists. Up to arrival at pickup, the camera frames the
     // pickup and the driver; once the passenger is aboard, it follows the driver. Any other
     // status only changes the padding.
     fun moveCameraToDriverLocation(status: RideDetails.DriverStatuses, bottomPaddingInPx: Int, topPaddingInPx: Int) {
          currentDriverLocation?.let {
               setMapPadding(bottomPaddingInPx, topPaddingInPx, TypedValue.COMPLEX_UNIT_PX)
               if (listOf(
                               RideDetails.DriverStatuses.accepted,
                               RideDetails.DriverStatuses.onTheWay,
                               RideDetails.DriverStatuses.arrivedAtPickup)
                               .contains(status)) {
                    val firstPoint = pointsList.firstOrNull() ?: currentPoint
                    moveCameraToPoints(listOf(firstPoint, it.position))

               } else if (listOf(
                               RideDetails.DriverStatuses.passengerOnBoard,
                               RideDetails.DriverStatuses.arrivedAtDestination)
                               .contains(status)) {
                    moveCamera(currentDriverLocation!!.position)
               }
          }
     }


     private fun moveCameraToPoints(latLngList: List<LatLng>) {
          val builder = LatLngBounds.Builder()

          latLngList.forEach {
               builder.include(it)
          }

          // Keeps a 180 px margin around the bounds and animates over 600 ms.
          val pad = 180
          val cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), pad)
          googleMap?.animateCamera(cameraUpdate, 600, null)
     }

     fun updateDriverLocation(driverLocation: LatLng) {
          // Only one current-driver marker is kept; the old one is removed before a new one is
          // added.
          currentDriverLocation?.remove()

          val imageBitmap: Bitmap = BitmapFactory.decodeResource(context?.resources, R.mipmap.driver_marker)

          val markerOptions = MarkerOptions()
                  .position(driverLocation)


          // Drawn at 77x140 px, larger than the 40x73 available-driver icons.
          markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(imageBitmap, 77, 140, false)))

          currentDriverLocation = googleMap?.addMarker(markerOptions)
     }

     // Post-acceptance estimate at 4 minutes per km from the driver marker to the first ride
     // point; e.g. 1500 m gives 1.5 * 4 = 6. Returns null when there is no first point or no
     // driver marker.
     fun getPostEta(): Int? {
          val sourceLatLng = pointsList.getOrNull(0) ?: return null
          val source = Location("")
          source.latitude = sourceLatLng.latitude
          source.longitude = sourceLatLng.longitude
          currentDriverLocation?.position?.let {
               val dest = Location("")
               dest.latitude = it.latitude
               dest.longitude = it.longitude
               return Math.round(dest.distanceTo(source) / 1000 * 4)
          }

          return null
     }

     fun clear(redrawDrivers: Boolean = false) {
          // Removes every marker and polyline from the map. previousDriversLocations is left as is
          // so showDriversFromMarkers can redraw from its positions.
          googleMap?.clear()
          pointsList = mutableListOf()
          mapPoints = mutableMapOf()
          currentDriverLocation = null
          route = null
          if (redrawDrivers)
               showDriversFromMarkers()
     }

     private fun showDriversFromMarkers() {
          onAvailableDriversLocations(previousDriversLocations.map { it.position })
     }

     fun getScreenCenterLocation(): LatLng = googleMap?.cameraPosition?.target ?: currentPoint
     fun getMapBounds(): LatLngBounds? = googleMap?.projection?.visibleRegion?.latLngBounds

     // Maps server place types to icons; any unlisted type uses map_place_10.
     internal fun getMarkerIcon(placeType: Int): Int {
          return when (placeType) {
               1 -> R.mipmap.map_place_1
               2 -> R.mipmap.map_place_2
               4 -> R.mipmap.map_place_4
               5 -> R.mipmap.map_place_5
               6 -> R.mipmap.map_place_6
               11 -> R.mipmap.map_place_11
               else -> R.mipmap.map_place_10
          }
     }

     // Sends one driving Directions request as soon as it is built, with this object as the
     // callback.
     class MapRouter(
             private val mapContext: GeoApiContext,
             private var origin: com.google.maps.model.LatLng,
             private var destination: com.google.maps.model.LatLng,
             private val context: Context,
             private val onDirectionOk: (distance: Float, shape: ArrayList<LatLng>, duration: Double) -> Unit,
             private val onDirectionNotOk: () -> Unit,
             private val onDirectionFailure: () -> Unit
     ) : PendingResult.Callback<DirectionsResult> {
          init {
               route()
          }

          private fun route() {
               DirectionsApi.newRequest(mapContext)
                       .mode(TravelMode.DRIVING)
                       .origin(origin)
                       .destination(destination)
                       .alternatives(false)
                       .setCallback(this)
          }

          /**
           * Each outcome is posted to the UI thread so the callbacks can touch views.
           */
          override fun onResult(result: DirectionsResult?) {
               context.runOnUiThread {
                    if (result == null) onDirectionNotOk()
                    else showRoutes(result)
               }
          }

          private fun showRoutes(result: DirectionsResult) {
               val decodedPathPoints = ArrayList<com.google.android.gms.maps.model.LatLng>()
               // Missing routes or legs are reported as not-ok; onDirectionFailure is kept for
               // request errors.
               if (result.routes.size == 0) {
                    onDirectionNotOk()
                    return
               } else if (result.routes[0] == null) {
                    onDirectionNotOk()
                    return
               } else if (result.routes[0].legs == null) {
                    onDirectionNotOk()
                    return
               }

               // Sums each route's leg distances in metres and then picks the first shortest
               // route.
               val minDistance = result.routes.map { route ->
                    var distance = 0L
                    route.legs.forEach {
                         distance += it.distance.inMeters
                    }
                    return@map distance
               }

               val decision = result.routes[minDistance.indexOf(minDistance.min()!!)]

               // Decodes each step's polyline in order into one continuous path.
               for (leg in decision.legs) {
                    for (step in leg.steps) {
                         val pathPoints = step.polyline.decodePath()
                         if (pathPoints != null) {
                              for (pathPoint in pathPoints)
                                   decodedPathPoints.add(pathPoint.toAndroidLatLng)
                         }
                    }
               }

               var distance = 0L
               decision.legs.forEach {
                    distance += it.distance.inMeters
               }

               var duration = 0.0
               decision.legs.forEachIndexed { index, directionsLeg ->
                    duration += directionsLeg.duration.inSeconds.toDouble() / 60
               }

               // Distance is passed in kilometres; e.g. 3250 m gives 3.25.
               onDirectionOk(distance.toFloat() / 1000, decodedPathPoints, duration)
          }

          override fun onFailure(e: Throwable?) {
               context.runOnUiThread {
                    onDirectionFailure()
               }

          }
     }
}
