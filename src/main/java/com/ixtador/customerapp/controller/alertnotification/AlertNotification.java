/*
 * Holds the four values AlertNotificationController needs to show one system notification: the id,
 * the text, the activity class a tap opens (null for none) and the extras for that activity's
 * intent.
 */
package com.ixtador.customerapp.controller.alertnotification;

import android.os.Bundle;

public class AlertNotification {
    private int mNotificationId;
    private String mNotificationText;
    private Class mIntentClass;
    private Bundle mIntentData;

    public AlertNotification(int notificationId, String notificationText, Class intentClass, Bundle intentData) {
        mNotificationId = notificationId;
        mNotificationText = notificationText;
        mIntentClass = intentClass;
        mIntentData = intentData;
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    public String getNotificationText() {
        return mNotificationText;
    }

    public Class getIntentClass() {
        return mIntentClass;
    }

    public Bundle getIntentData() {
        return mIntentData;
    }
}
