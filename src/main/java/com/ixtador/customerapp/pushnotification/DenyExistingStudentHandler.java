package com.ixtador.customerapp.pushnotification;

import android.content.Context;

import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.controller.alertnotification.AlertNotificationController;
import com.ixtador.customerapp.ui.activity.ChildrenProfilesActivity;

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
        // alerts. No student was added, so it opens the children list rather than one child.
        AlertNotificationController.alert(getContext(),
                Constants.DENY_EXISTING_STUDENT_NOTIFY_ID,
                contentText,
                ChildrenProfilesActivity.class,
                null);
    }
}
