package com.garvovik.letsgo.car.passenger.commons;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * For passenger
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseInstanceIDService";

    /**
     * Called if InstanceID token is updated. Note that this is also called when the InstanceID token
     * is initially generated.
     */
    @Override
    public void onTokenRefresh() {
        // Push the updated token to the server.
        MyFirebaseMessagingService.Companion.updateFcmToken();

    }
}
