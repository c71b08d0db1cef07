/*
 * Thin wrappers over android.util.Log that tag every error, info and debug message with one fixed
 * tag.
 */
package com.ixtador.sagepushnotification;

import android.util.Log;

public class Logger {

	private static final String TAG = "SAGEPushNotification";
	
	protected static void logError(String message) {
		Log.e(TAG, message);
	}
	
	protected static void logInfo(String message) {
		Log.i(TAG, message);
	}
	
	protected static void logDebug(String message) {
		Log.d(TAG, message);
	}
}
