/*
 * Process-wide static switches: test mode is off and logging is on by default.
 */
package com.garvovik.letsgo.car.passenger.commons;

public class GlobalConfig {
    public static boolean appIsTest;
    public static boolean loggingISEnabled = true;
}
