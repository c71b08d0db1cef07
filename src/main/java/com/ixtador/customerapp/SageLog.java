/*
 * Sends messages to the Android log at error, debug or info level, all under one fixed tag so they
 * can be filtered together.
 */
package com.ixtador.customerapp;

import android.util.Log;

public class SageLog {
    private static final String TAG = "CustomerApp";

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
