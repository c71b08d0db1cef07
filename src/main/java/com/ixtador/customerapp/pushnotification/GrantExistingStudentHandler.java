package com.ixtador.customerapp.pushnotification;

import android.content.Context;
import android.os.Bundle;

import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.controller.alertnotification.AlertNotificationController;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.datamodel.SchoolContact;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.network.networkmodel.student.StudentResponse;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.operations.StudentOperation;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.activity.ManageStudentActivity;

/**
 * Fetches the granted student from the server and stores it with its school and contacts locally
 * before alerting the user.
 */
public class GrantExistingStudentHandler extends Handler
        implements OperationObserver {
    private StudentOperation mStudentOperation;

    public GrantExistingStudentHandler(Context context, String message) {
        super(context, message);
    }

    @Override
    public void handleMessage() {
        // The operation is created and attached once, so repeated calls on this instance reuse one
        // observer registration.
        if (mStudentOperation == null) {
            mStudentOperation = new StudentOperation(getContext());
            mStudentOperation.attach(this);
        }

        // The message payload is the username of the granted student, and the result arrives later
        // through update.
        mStudentOperation.getStudent(getMessage());
    }

    @Override
    public void update(Object responseObject) {
        // validate the response
        if (responseObject == null) {
            return;
        }

        // only the student for the username sent with the granted request is fetched
        if (responseObject instanceof StudentResponse) {
           // Any other response type is ignored and no alert is shown.
           StudentResponse studentRes = (StudentResponse) responseObject;
            if (studentRes.error) {
                // do nothing on error
                return;
            }

            // save student data received
            Student student = studentRes.student;

            // get school info and save that as well
            School school = student.getSchool();
            // Without a school, the student is saved with no school id and the nutrition program
            // preference is left unchanged.
            if (school != null) {
                // The school is saved first so that its id exists before the contacts and the
                // student refer to it.
                school.save();

                // set school nutrition program in prefs
                SageSharedPreferences sharedPrefs =
                        SageSharedPreferences.getSharedPreferences(getContext());
                sharedPrefs.setNutritionProgram(school.getNutritionProgram());
                sharedPrefs.apply();

                // save school contact data (if any)
                if (school.contacts != null) {
                    for (SchoolContact contact: school.contacts) {
                        // school contacts have foreign key relationship to school
                        contact.setSchoolId(school.getId());
                        contact.save();
                    }
                }

                // set student schoolid
                student.setSchoolId(school.getId());
            }

            // The student is saved after its school id is set, so the stored row points at the
            // saved school.
            student.save();

            // alert user account has been granted
            String contentText = "You have been granted access to " + student.getUsername() + "'s account";

            // dispatch alert notification, opening the granted student's management screen
            Bundle bundle = new Bundle();
            bundle.putLong(ManageStudentActivity.CHILD_ID, student.getId());
            AlertNotificationController.alert(getContext(),
                    Constants.GRANT_EXISTING_STUDENT_NOTIFY_ID,
                    contentText,
                    ManageStudentActivity.class,
                    bundle);
        }
    }
}
