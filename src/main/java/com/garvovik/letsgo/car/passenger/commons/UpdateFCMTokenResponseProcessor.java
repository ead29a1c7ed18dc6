/*
 * Handles the asynchronous Retrofit result of a token-update request and only logs the outcome. An
 * HTTP success is logged according to the status number in the parsed body, a 401 is logged as
 * unauthorized, and a transport failure is logged as a connection error.
 */
package com.garvovik.letsgo.car.passenger.commons;

import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateFCMTokenResponseProcessor implements Callback<UpdateFCMTokenResponse> {

    private static final String TAG = "UpdateFCMTokenResponseProcessor";

    @Override
    public void onResponse(Call<UpdateFCMTokenResponse> call, Response<UpdateFCMTokenResponse> response) {

        // A body status other than 0, 11 or 12 matches no case, so nothing is logged.
        if (response.isSuccessful()) {
            // status codes: 0 success, 11 invalid request, 12 unknown error
            switch (response.body().getStatus()) {
                case 0:
                    MyLog.d(TAG, "onResponse: refreshed token successfully");
                    break;
                case 11:
                    MyLog.d(TAG, "onResponse: INVALID_REQUEST");
                    break;
                case 12:
                    MyLog.d(TAG, "onResponse: UNKNOWN_ERROR");
                    break;
            }
        } else if (response.code() == 401) {
            // This branch runs only for a 401; any other non-2xx code falls through with nothing
            // logged.
            MyLog.d(TAG, "onResponse: unauthorized");
        }

    }

    @Override
    public void onFailure(Call<UpdateFCMTokenResponse> call, Throwable t) {
        MyLog.d(TAG, "onFailure: connection error");
    }
}
