/*
 * Applies a parent's allow-or-restrict decision for a student. The message is parsed as a boolean
 * and stored under "allowed_access" in the app's shared preferences. Then an alert with matching
 * text is posted, and it opens the student home screen.
 */
package com.ixtador.customerapp.pushnotification;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.controller.alertnotification.AlertNotificationController;
import com.ixtador.customerapp.ui.activity.HomeStudentActivity;

public class StudentAccessHandler extends Handler {
    public StudentAccessHandler(Context context, String message) {
        super(context, message);
    }

    @Override
    public void handleMessage() {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPrefs =
                getContext().getSharedPreferences("customer_app_prefs", 0);

        SharedPreferences.Editor editor = sharedPrefs.edit();

        // Boolean.valueOf gives true only for "true" in any letter case. Any other text, null
        // included, gives false, so an unexpected message restricts access.
        boolean allowAccess = Boolean.valueOf(getMessage());
        editor.putBoolean("allowed_access", allowAccess);

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();

        String contentText = getNotificationContentText(allowAccess);

        AlertNotificationController.alert(getContext(),
                Constants.STUDENT_ACCESS_NOTIFY_ID,
                contentText,
                HomeStudentActivity.class,
                null);
    }

    private String getNotificationContentText(boolean allowAccess) {
        if (allowAccess) {
            return "You have been allowed access to the application features";
        } else {
            return "You're parent has restricted access to your application";
        }
    }
}
