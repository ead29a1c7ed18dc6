/*
 * Runs callbacks only while fine location permission is held. If permission is already granted,
 * the callback is invoked at once. Otherwise it is queued and one permission request is raised
 * through the supplied lambda. The host must forward onRequestPermissionsResult, which runs every
 * queued callback when the first result is a grant.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class LocationPermissionManager(val context: Context, val requestPermission: (Array<String>) -> Unit)
{
    /**
     * The host must launch the request with this code, since results carrying any other code are
     * ignored.
     */
    val PERMISSION_REQUEST_LOCATION = 1

    /**
     * Stops repeat prompts while one is pending; it is reset only when a result with the matching
     * code arrives.
     */
    private var isLocationPermissionRequested = false

    private var onPermissionGrantedQueue: MutableList<() -> Unit> = mutableListOf()

    fun locationPermissionGranted(): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    fun withLocationPermission(onPermissionGranted: () -> Unit) {
        if (locationPermissionGranted()) {
            onPermissionGranted.invoke()
        } else {
            val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            if (!isLocationPermissionRequested) {
                requestPermission(permissions)
            }
            isLocationPermissionRequested = true

            onPermissionGrantedQueue.add(onPermissionGranted)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                   grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            isLocationPermissionRequested = false
            // Only grantResults[0] is checked, which is the fine-location entry given the order of
            // the requested array.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGrantedQueue.forEach { it() }
            }
            // A denial does not prompt again; callbacks stay queued until a later call's prompt is
            // granted.
        }
    }
}
