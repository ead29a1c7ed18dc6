/*
 * Static holders for the shared ServerCaller and PersistentGlobalState. Both stay null until their
 * setter runs, and RetrofitServer reads the persistent state when it first builds its client.
 */
package com.garvovik.letsgo.car.passenger.commons;

public class GlobalFactory {

    private static ServerCaller serverCaller = null;
    private static PersistentGlobalState persistentGlobalState = null;

    public static ServerCaller getServerCaller() {
        return serverCaller;
    }

    public static void setServerCaller(final ServerCaller serverCaller) {
        GlobalFactory.serverCaller = serverCaller;
    }

    public static PersistentGlobalState getPersistentGlobalState() {
        return persistentGlobalState;
    }

    public static void setPersistentGlobalState(final PersistentGlobalState persistentGlobalState) {
        GlobalFactory.persistentGlobalState = persistentGlobalState;
    }
}
