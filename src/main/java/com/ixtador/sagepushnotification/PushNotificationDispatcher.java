/*
 * Turns each notification into a broadcast limited to the host app's own package, with the subject
 * and message carried as intent extras.
 */
package com.ixtador.sagepushnotification;

import android.content.Context;
import android.content.Intent;

public class PushNotificationDispatcher {

	private Context mContext;

	protected PushNotificationDispatcher(Context context) {
		mContext = context;
	}

	protected void dispatch(PushNotification pushNotification) {
		// setPackage keeps delivery to receivers inside this application.
		Intent intent = new Intent(SagePushNotification.PUSH_INTENT).setPackage(mContext.getPackageName());
		intent.putExtras(pushNotification.toBundle());
		
		Logger.logDebug("Push Notification: Subject: " + pushNotification.getSubject() + ", Message: " + pushNotification.getMessage());
		
		mContext.sendBroadcast(intent);
	}
}
