/*
 * Converts a successful available-drivers reply into map coordinates and hands them to the
 * ride-requesting interactor; transport failures are ignored.
 */
package com.garvovik.letsgo.car.passenger.riderequesting;

import com.google.android.gms.maps.model.LatLng;
import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponseProcessor;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AvailableDriversProcessor extends BaseResponseProcessor<AvailableDriversResponse> {

    private final static String TAG = AvailableDriversProcessor.class.getSimpleName();

    private final RideRequestingInteractor rideRequestingInteractor;

    public AvailableDriversProcessor(RideRequestingInteractor rideRequestingInteractor) {
        super(rideRequestingInteractor.getNetworkInteractor());
        this.rideRequestingInteractor = rideRequestingInteractor;
    }

    /**
     * Empty and without a super call, so the base failure handling does not run for this request.
     */
    @Override
    public void onFailure(Call<AvailableDriversResponse> call, Throwable t) {
    }

    @Override
    public void onSuccess(Response<AvailableDriversResponse> response) {
        // Only status 0 is handled; any other status produces no callback.
        switch (response.body().getStatus()) {
            case 0: {
                List<SimpleLatLng> driversLocations = response.body().getDriversLocations();
                List<LatLng> driversLocationsLatLngs = new ArrayList<>();
                // Each SimpleLatLng becomes a Maps LatLng in the same order, e.g. lat 1.5 and lng
                // 2.5 yield new LatLng(1.5, 2.5); an empty list yields an empty list.
                for (SimpleLatLng simpleLatLng : driversLocations) {
                    LatLng mapsLatLng = new LatLng(simpleLatLng.getLat(), simpleLatLng.getLng());
                    driversLocationsLatLngs.add(mapsLatLng);
                }

                rideRequestingInteractor.onAvailableDriversLocations(driversLocationsLatLngs);
                break;
            }
        }
    }
}
