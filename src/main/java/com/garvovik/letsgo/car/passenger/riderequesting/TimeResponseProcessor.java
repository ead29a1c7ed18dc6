/*
 * Routes the time request's outcome to the ride-requesting interactor: the current time on
 * success, or onFailedToGetTime otherwise.
 */
package com.garvovik.letsgo.car.passenger.riderequesting;

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponseProcessor;

import retrofit2.Call;
import retrofit2.Response;

public class TimeResponseProcessor extends BaseResponseProcessor<TimeResponse> {

    private RideRequestingInteractor rideRequestingInteractor;

    public TimeResponseProcessor(RideRequestingInteractor rideRequestingInteractor) {
        super(rideRequestingInteractor.getNetworkInteractor());
        this.rideRequestingInteractor = rideRequestingInteractor;
    }

    @Override
    public void onSuccess(Response<TimeResponse> response) {

        // Any nonzero status counts as failure; the time string is passed on unparsed only for
        // status 0.
        if (response.body().getStatus() != 0) {
            rideRequestingInteractor.onFailedToGetTime();
        } else {

            rideRequestingInteractor.currentTime(response.body().getTime());
        }
    }

    @Override
    public void onFailure(Call<TimeResponse> call, Throwable t) {
        // The base failure handling runs first, then the interactor learns the time is
        // unavailable.
        super.onFailure(call, t);
        rideRequestingInteractor.onFailedToGetTime();
    }
}
