package com.ixtador.customerapp.pushnotification;

import android.content.Context;
import android.os.Bundle;

import com.orm.SugarRecord;
import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.controller.alertnotification.AlertNotificationController;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.datamodel.StudentAccountAccessRequest;
import com.ixtador.customerapp.ui.activity.ManageStudentActivity;
import com.ixtador.customerapp.ui.activity.YourProfileActivity;

import java.util.List;

/**
 * Records a pending access request and alerts the user, where the message is
 * "requestorUsername,studentUsername".
 */
public class RequestExistingStudentHandler extends Handler {

    public RequestExistingStudentHandler(Context context, String message) {
        super(context, message);
    }

    @Override
    public void handleMessage() {
        // split message by comma, we pass 2 components in the message that
        // are separated by a comma, requestor username and username of student being requested
        String[] msgComponents = getMessage().split(",");
        // Messages without both components are dropped.
        if (msgComponents.length < 2) {
            return;
        }

        // check database for existing request and do nothing if an entry for
        // requestor username and requested student already exists
        List<StudentAccountAccessRequest> studentAccessReqs =
                SugarRecord.find(StudentAccountAccessRequest.class,
                        "REQUESTER_PARENT_USERNAME=? AND REQUESTED_STUDENT_USERNAME=?",
                        msgComponents[0],
                        msgComponents[1]);

        // This keeps one stored request per requestor and student pair, so a duplicate push
        // neither saves again nor alerts.
        if (studentAccessReqs != null && studentAccessReqs.size() > 0) {
            return;
        }

        // save student access request to database so we can display
        // any pending requests in the ui
        StudentAccountAccessRequest studentAccessReq = new StudentAccountAccessRequest();
        // Component order must match the query above, which is requestor first and student second.
        studentAccessReq.setRequesterParentUsername(msgComponents[0]);
        studentAccessReq.setRequestedStudentUsername(msgComponents[1]);
        studentAccessReq.save();

        // build message body that will be displayed in notification
        String contentText = "User " + msgComponents[0] + " is requesting access to " + msgComponents[1] + "'s account";

        // The alert opens the requested student's management screen when that student is stored,
        // otherwise Your Profile, which lists the user's requests.
        Bundle bundle = null;
        Class<?> screen = YourProfileActivity.class;
        List<Student> students = SugarRecord.find(Student.class, "USERNAME=?", msgComponents[1]);
        if (students != null && students.size() > 0) {
            bundle = new Bundle();
            bundle.putLong(ManageStudentActivity.CHILD_ID, students.get(0).getId());
            screen = ManageStudentActivity.class;
        }

        AlertNotificationController.alert(getContext(),
                Constants.REQUEST_EXISTING_STUDENT_NOTIFY_ID,
                contentText,
                screen,
                bundle);
    }
}
