// Stand-in for Google Play services' LocationServices host: fused location comes from Android's
// LocationManager (GPS provider), and the settings check answers that location is on.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsClient SettingsApi = new SettingsClient();

    private LocationServices() {}

    public static final class FusedLocationProviderApi {
        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        @SuppressLint("MissingPermission")
        public Location getLastLocation(GoogleApiClient client) {
            return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        @SuppressLint("MissingPermission")
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            // Only the interval reaches the GPS provider; real fused location also honours
            // priority and fastest interval and merges other sources.
            manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f,
                    listener::onLocationChanged, Looper.getMainLooper());
        }
    }

    public static final class SettingsClient {
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            return new PendingResult<LocationSettingsResult>() {
                @Override protected LocationSettingsResult await() {
                    // Always SUCCESS; the real check can answer RESOLUTION_REQUIRED when location
                    // is off.
                    return new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS));
                }
            };
        }
    }
}
