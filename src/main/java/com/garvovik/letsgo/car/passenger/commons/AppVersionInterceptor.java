/*
 * Adds the installed version code as an "App-Version" header to each outgoing request. If the
 * application object is not yet available, or the package lookup throws, the request goes on
 * unchanged.
 */
package com.garvovik.letsgo.car.passenger.commons;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells the server which app version sends each request (header "App-Version", the version code).
 */
public class AppVersionInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        PassengerApp app = PassengerApp.Companion.getContext();
        if (app == null) return chain.proceed(request);
        long versionCode;
        try {
            versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return chain.proceed(request);
        }
        // header() replaces any App-Version header already on the request.
        return chain.proceed(request.newBuilder().header("App-Version", String.valueOf(versionCode)).build());
    }
}
