/*
 * Gives the installation a stable identifier. A random UUID is generated on first use and stored
 * in private shared preferences, and later instances reuse the stored value. The static helpers
 * read or overwrite that stored value directly.
 */
package com.ixtador.sagepushnotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceId {

	private static final String SHARED_PREFS = "push_notification_shared_prefs";
	private static final String PREFS_DEVICE_ID = "prefs_device_id";
	
	private String mDeviceId;
	
	
	public DeviceId(Context context) {
		generateDeviceId(context);
	}
	
	public void generateDeviceId(Context context) {

		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, "");
		
		// A missing entry reads as an empty string here, so either case creates and stores a new
		// UUID.
		if (TextUtils.isEmpty(id)) {
			mDeviceId = UUID.randomUUID().toString();

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PREFS_DEVICE_ID, mDeviceId);
			// commit writes synchronously, so the id is persisted before the constructor returns.
			editor.commit();
		} else {
			mDeviceId = id;
		}

		Logger.logDebug("Device Id: " + mDeviceId);	
	}

	public String getDeviceId() {
		return mDeviceId;
	}
	
	public static String getDeviceId(Context context) {
		// Unlike the instance method, this returns null when no id is stored, and it never creates
		// one.
		return context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getString(PREFS_DEVICE_ID, null);
	}
	
	public static void saveDeviceId(Context context, String deviceId) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(PREFS_DEVICE_ID, deviceId);
		editor.commit();
	}
}
