package com.garvovik.letsgo.car.passenger.basenetwork;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that maps a reply the way ServerCaller.executeCall does for the suspend calls:
 * on HTTP success, body status 11 is an invalid request and 12 an unknown error, anything else goes
 * to onSuccess; HTTP 401 is unauthorized, 400 an invalid request, any other code an unknown error;
 * a failed call is a connection error.
 */
public abstract class BaseResponseProcessor<T extends BaseResponse> implements Callback<T> {
    protected final NetworkInteractor networkInteractor;

    public BaseResponseProcessor(NetworkInteractor networkInteractor) {
        this.networkInteractor = networkInteractor;
    }

    public abstract void onSuccess(Response<T> response);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            T body = response.body();
            int status = body == null ? BaseResponse.BASIC_SUCCESS : body.getStatus();
            if (status == 11) networkInteractor.invalidRequest();
            else if (status == 12) networkInteractor.unknownError();
            else onSuccess(response);
        } else if (response.code() == 401) {
            networkInteractor.unauthorized();
        } else if (response.code() == 400) {
            networkInteractor.invalidRequest();
        } else {
            networkInteractor.unknownError();
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        networkInteractor.connectionError();
    }
}
