/*
 * Checks through the Play services settings API whether the device's location settings satisfy a
 * manager's location request, then runs queued callbacks once they do. Callers enqueue work with
 * enableDeviceLocation, and only a call made while no check is pending starts one; later calls
 * just join the queue. A success status runs and clears the queue at once, while a
 * resolution-required status goes to the constructor callback, after which onResolutionResult must
 * be called to finish or reset.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.app.Activity
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyLog

/**
 * Simplifies the handling of device location settings
 */
class DeviceLocationEnabler(
        private val requestEnablingLocation: (status: Status) -> Unit
) {
    /**
     * True from the start of a settings check until the queue is flushed or a resolution reports
     * failure, so overlapping calls share one check.
     */
    private var isLocationRequested = false
    /**
     * Callbacks waiting for location to be enabled; each runs once and is then dropped.
     */
    private val onLocationEnabledQueue = mutableListOf<() -> Unit>()
    private val TAG = "DeviceLocationEnabler"

    fun enableDeviceLocation(
            locationManager: DeviceLocationManager,
            onLocationEnabled: () -> Unit
    ) {
        MyLog.d(TAG, "enableDeviceLocation called")
        onLocationEnabledQueue.add(onLocationEnabled)

        if (isLocationRequested) return
        isLocationRequested = true

        // The queued callbacks run later from the result callback, not from this call.
        setCallbackFor(checkLocationSettings(locationManager))
    }

    /**
     * see
     * [SettingsApi.checkLocationSettings][com.google.android.gms.location.SettingsApi.checkLocationSettings]
     */
    private fun checkLocationSettings(
            myLocationManager: DeviceLocationManager
    ): PendingResult<LocationSettingsResult> {
        val locationSettingsRequestBuilder =
                LocationSettingsRequest.Builder()
                        .addLocationRequest(myLocationManager.locationRequest)
        return LocationServices.SettingsApi.checkLocationSettings(
                myLocationManager.apiClientManager.googleApiClient,
                locationSettingsRequestBuilder.build())
    }

    private fun setCallbackFor(
            result: PendingResult<LocationSettingsResult>
    ) {
        result.setResultCallback(object : ResultCallback<LocationSettingsResult> {

            override fun onResult(result: LocationSettingsResult) {
                val status = result.status
                MyLog.d(TAG, "LocationSetting result status = " + status)
                when (status.statusCode) {
                    LocationSettingsStatusCodes.SUCCESS -> invokeAndClearCallbacks()
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> requestEnablingLocation.invoke(status)
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> TODO("This app does not support your device")

                }
            }
        })
    }

    /**
     * Must receive the result code of the resolution started through requestEnablingLocation. Any
     * code other than RESULT_OK keeps the queue and clears the flag, so a later call starts a new
     * check.
     */
    fun onResolutionResult(resultCode: Int) {
        if (resultCode == RESOLUTION_RESULT_SUCCESSFUL) invokeAndClearCallbacks()
        else isLocationRequested = false
    }

    private fun invokeAndClearCallbacks() {
        MyLog.d(TAG, "LocationSettingsStatusCodes.SUCCESS: calling on Location Enabled")
        // Runs every queued callback in insertion order before clearing, then resets the flag so
        // the next call starts a fresh check.
        onLocationEnabledQueue.forEach { it.invoke() }
        onLocationEnabledQueue.clear()
        isLocationRequested = false
    }

    companion object {
        /**
         * Equals Activity.RESULT_OK, the only code onResolutionResult treats as success.
         */
        val RESOLUTION_RESULT_SUCCESSFUL = Activity.RESULT_OK
    }
}
