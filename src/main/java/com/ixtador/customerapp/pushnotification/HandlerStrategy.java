package com.ixtador.customerapp.pushnotification;

import android.content.Context;

import com.ixtador.sagepushnotification.PushNotification;

public class HandlerStrategy {

    /**
     * Maps the notification subject to a handler and runs it, and an unknown subject does nothing.
     */
    public static void handleMessage(Context context, PushNotification notification) {
        // getBySubject switches on the string, so a null subject throws a NullPointerException
        // here.
        HandlerSubject handlerSubject = HandlerSubject.getBySubject(notification.getSubject());
        if (handlerSubject != null) {
            Handler handler;

            switch (handlerSubject) {
                case STUDENT_ACCESS:
                    // parent is either allowing or revoking customer app access for child
                    handler = new StudentAccessHandler(context, notification.getMessage());
                    break;
                case REQUEST_EXISTING_STUDENT:
                    // a new user is requesting access to an already existing student linked
                    // to a parent
                    handler = new RequestExistingStudentHandler(context, notification.getMessage());
                    break;
                case GRANT_EXISTING_STUDENT:
                    // user is requesting access to a student linked to another parent account
                    // and that user has granted the requesting user access to the student account
                    handler = new GrantExistingStudentHandler(context, notification.getMessage());
                    break;
                case DENY_EXISTING_STUDENT:
                    // a user has been denied access to a students account
                    handler = new DenyExistingStudentHandler(context, notification.getMessage());
                    break;
                case RECOMMENDED_ITEM:
                    // a student meal recipe has been recommended, adding to recommended items list
                    // and sending alert notification to user
                    handler = new RecommendedItemHandler(context, notification.getMessage());
                    break;
                // Every enum value has a case above, so this branch is reached only if a new value
                // is added without one, and the call below would then throw.
                default:
                    handler = null;
                    break;
            }

            // hand control over to the subject handler
            handler.handleMessage();
        }
    }
}
