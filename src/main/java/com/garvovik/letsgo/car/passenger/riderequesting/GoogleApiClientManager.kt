/*
 * Wraps a GoogleApiClient that has the fused location API and forwards its connected callback to
 * DeviceLocationManager. Callers call connect() and use getLastLocation() once that callback has
 * fired. Suspension and failure callbacks are ignored.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.content.Context
import android.location.Location
import android.os.Bundle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices

class GoogleApiClientManager(val context: Context,
                             val locationManager: DeviceLocationManager) : GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built once at construction with this object as both connection and failure listener, so all
     * callbacks reach this instance.
     */
    val googleApiClient: GoogleApiClient = GoogleApiClient.Builder(context)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API).build()

    override fun onConnectionSuspended(cause: Int) {}

    override fun onConnectionFailed(connectionResult: ConnectionResult) {}

    override fun onConnected(bundle: Bundle?) {
        locationManager.onGoogleApiClientConnected()

    }

    fun connect() {
        googleApiClient.connect()
    }

    fun disconnect() {
        googleApiClient.disconnect()
    }

    /**
     * Nullable result; callers must handle the case where there is no last known fix.
     */
    fun getLastLocation(): Location? = LocationServices.FusedLocationApi.getLastLocation(googleApiClient)
}
