/*
 * Lazily builds one Retrofit implementation of ServerAPI and caches it in static fields. The base
 * URL is therefore read from GlobalFactory's persistent state only on the first getClient call, so
 * that state must already be set, and later changes to it are ignored.
 */
package com.garvovik.letsgo.car.passenger.commons;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitServer {

    private static ServerAPI retrofitService;
    private static Retrofit retrofit;

    public static ServerAPI getClient() {
        if (retrofitService == null) {
            retrofitSetup();
            retrofitService = retrofit.create(ServerAPI.class);
        }
        return retrofitService;
    }

    private static void retrofitSetup() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Interceptors run in the order added. TestInterceptor is first, so in test mode it
        // answers without reaching the version and logging interceptors.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new TestInterceptor())
                .addInterceptor(new AppVersionInterceptor())
                .addInterceptor(loggingInterceptor)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(GlobalFactory.getPersistentGlobalState().getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }
}
