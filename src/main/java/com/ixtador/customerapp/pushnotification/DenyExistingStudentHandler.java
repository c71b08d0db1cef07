package com.ixtador.customerapp.pushnotification;

import android.content.Context;

import com.ixtador.customerapp.controller.alertnotification.AlertNotificationController;
import com.ixtador.customerapp.ui.activity.ManageStudentActivity;

/**
 * Builds an alert for a denied request to view a student account, where the message payload is
 * used as the student's name.
 */
public class DenyExistingStudentHandler extends Handler {
    public DenyExistingStudentHandler(Context context, String message) {
        super(context, message);
    }

    @Override
    public void handleMessage() {
        String contentText = "You have been denied access to " + getMessage() + "'s account";
        // Each handler uses its own notification id, so this alert replaces only earlier deny
        // alerts.
        AlertNotificationController.alert(getContext(),
                12003,
                contentText,
                ManageStudentActivity.class,
                null);
    }
}
