/*
 * Wraps the Android Log levels and drops each message unless GlobalConfig.loggingISEnabled is
 * true. The flag is read on every call, so changing it at runtime affects the next message.
 */
package com.garvovik.letsgo.car.passenger.commons.androidutilities;

import android.util.Log;

import com.garvovik.letsgo.car.passenger.commons.GlobalConfig;

public class MyLog {

    /**
     * This is the debug level; the other five methods repeat the same check for their own level.
     */
    public static void d(String tag, String msg) {
        if (GlobalConfig.loggingISEnabled)
            Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (GlobalConfig.loggingISEnabled)
            Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (GlobalConfig.loggingISEnabled)
            Log.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (GlobalConfig.loggingISEnabled)
            Log.v(tag, msg);
    }

    public static void wtf(String tag, String msg) {
        if (GlobalConfig.loggingISEnabled)
            Log.wtf(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (GlobalConfig.loggingISEnabled)
            Log.w(tag, msg);
    }
}
