/*
 * Turns a successful registration reply into interactor callbacks chosen by its status code,
 * handing the interactor's network interactor to the base processor.
 */
package com.garvovik.letsgo.car.passenger.registration;

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponseProcessor;

import retrofit2.Response;

public class RegistrationResponseProcessor extends BaseResponseProcessor<RegistrationResponse> {

    /**
     * Receives every outcome chosen in onSuccess.
     */
    private RegistrationInteractor registrationInteractor;

    public RegistrationResponseProcessor(RegistrationInteractor registrationInteractor) {
        super(registrationInteractor.getNetworkInteractor());
        this.registrationInteractor = registrationInteractor;
    }

    @Override
    public void onSuccess(Response<RegistrationResponse> response) {
        // Status 0 passes the token on; statuses 1 and 2 both report phoneExists; any other status
        // triggers no callback.
        switch (response.body().getStatus()) {
            case 0: {
                registrationInteractor.registeredSuccessfully(response.body().getToken());
                break;
            }
            case 1: {
                registrationInteractor.phoneExists();
                break;
            }
            case 2: {
                registrationInteractor.phoneExists();
                break;
            }
        }
    }
}
