/*
 * Writes error, debug and info messages to the Android log under one fixed tag shared by the
 * networking package.
 */
package com.ixtador.sagenetworking;

import android.util.Log;

public class Logger {

    private static final String TAG = "SAGENetworking";

    public static void logError(String error) {
        Log.e(TAG, error);
    }

    public static void logDebug(String debug) {
        Log.d(TAG, debug);
    }

    public static void logInfo(String info) {
        Log.i(TAG, info);
    }

}
