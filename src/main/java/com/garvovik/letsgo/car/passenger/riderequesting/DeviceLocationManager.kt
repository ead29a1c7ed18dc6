/*
 * Tracks the device's latest position from fused location updates and hands it to callers once
 * location permission is granted and location settings are enabled. onGoogleApiClientConnected
 * seeds currentLocation from the last known fix, then subscribes to updates through
 * withPermissionAndGpsEnabled. Each update refreshes currentLocation and flushes the one-shot
 * callback queue, while getLocation answers from the cached value or the last known fix.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.Context
import android.location.Location
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyLog

class DeviceLocationManager(
        val context: Context,
        val locationPermissionManager: LocationPermissionManager,
        val deviceLocationEnabler: DeviceLocationEnabler
) {
    /**
     * Callbacks for the next location update only; the queue is cleared after each update.
     */
    private val toBeCalledOnceWithLocationQueue = mutableListOf<(location: LatLng) -> Unit>()
    var currentLocation: LatLng? = null
        private set
    private val TAG = "DeviceLocationManager"
    val apiClientManager = GoogleApiClientManager(context, this)
    val locationRequest = buildLocationRequest()

    private fun  buildLocationRequest(): LocationRequest {
        val locationRequest = LocationRequest()
        // updateInterval is how often we want to receive location updates
        locationRequest.interval = 1000
        // Updates may arrive as often as every 500 ms, faster than the 1000 ms interval, when
        // other requests supply them.
        locationRequest.fastestInterval = 500
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        return locationRequest
    }

    fun onGoogleApiClientConnected() {
        currentLocation = getLastLocation()
        withPermissionAndGpsEnabled {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    apiClientManager.googleApiClient, locationRequest,
                    LocationListener { this.onLocationChanged(it) })
        }

    }

    private fun getLastLocation(): LatLng?{
        val latitude = apiClientManager.getLastLocation()?.latitude ?: return null
        val longitude = apiClientManager.getLastLocation()?.longitude ?: return null
        return LatLng(latitude, longitude)
    }

    internal fun onLocationChanged(location: Location) {
        val latLng = LatLng(location.latitude, location.longitude)
        currentLocation = latLng
        toBeCalledOnceWithLocationQueue.forEach {
            it.invoke(latLng)
        }
        toBeCalledOnceWithLocationQueue.clear()
    }

    fun getLocation(onLocationReturned: (location: LatLng?) -> Unit){
        MyLog.d(TAG, "locationManager.getLocation")
        withPermissionAndGpsEnabled {
            // Prefers the latest update and asks the client for the last known fix only when none
            // has arrived; null can still be passed.
            onLocationReturned.invoke(currentLocation?: getLastLocation())
        }
    }

    /**
     * Registers nothing with the location API; the callback runs only when onLocationChanged next
     * fires.
     */
    fun callOnceWithLocation(callback: (location: LatLng) -> Unit) {
        toBeCalledOnceWithLocationQueue.add(callback)
    }

    private fun withPermissionAndGpsEnabled(toBeInvoked: () -> Unit) {
        MyLog.d(TAG, "withPermissionAndGpsEnabled called")
        // Without permission it calls itself again once permission is granted, so both checks
        // rerun before toBeInvoked.
        if (!locationPermissionManager.locationPermissionGranted()) {
            MyLog.d(TAG, "withPermissionAndGpsEnabled not granted")
            locationPermissionManager.withLocationPermission {
                withPermissionAndGpsEnabled(toBeInvoked)
            }
        } else
            deviceLocationEnabler.enableDeviceLocation(this) { toBeInvoked.invoke() }
    }

    fun connect() {
        apiClientManager.connect()
    }

    fun disconnect() {
        apiClientManager.disconnect()
    }
}
