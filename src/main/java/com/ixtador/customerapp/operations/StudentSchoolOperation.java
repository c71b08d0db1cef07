/*
 * Saves a school choice for a student and passes the server response to registered observers.
 * saveStudentSchool builds a StudentSchoolRequest from the two ids and starts a
 * StudentSchoolHandler. A denial with accessGranted false runs a RefreshTokenTask, and a returned
 * token resends the same ids once.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.StudentSchoolHandler;
import com.ixtador.customerapp.network.networkmodel.studentschool.StudentSchoolRequest;
import com.ixtador.customerapp.network.networkmodel.studentschool.StudentSchoolResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

public class StudentSchoolOperation extends ObservableOperation {

    private StudentSchoolResponse mResponse;

    /**
     * Counts retries after a token refresh. It is never reset, so each instance retries at most
     * once.
     */
    private int mRetries = 0;

    public StudentSchoolOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver observer : getObservers()) {
            observer.update(mResponse);
        }
    }

    public void saveStudentSchool(final long studentId, final long schoolId) {
        StudentSchoolRequest request = new StudentSchoolRequest();
        request.studentId = studentId;
        request.schoolId = schoolId;

        // The ids are captured as finals so that a retry sends the same pair.
        StudentSchoolHandler studentSchoolHandler = new StudentSchoolHandler(getContext(), request,
                new StudentSchoolHandler.StudentSchoolListener() {
                    @Override
                    public void onStudentSchoolSuccess(StudentSchoolResponse response) {
                        mResponse = response;
                        notifyObservers();
                    }

                    @Override
                    public void onStudentSchoolFailure(StudentSchoolResponse response) {
                        // A first denial stays unreported here and the refresh callback chooses
                        // between resending and reporting. Any other failure, including a null
                        // response, goes to observers immediately.
                        boolean unauthorized = false;
                        if (response != null && !response.accessGranted) {
                            unauthorized = true;
                            if (mRetries != 0) {
                                unauthorized = false;
                            }

                            new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                                @Override
                                public void onTokenRefresh(String token) {
                                    if (token != null && mRetries == 0) {
                                        mRetries++;
                                        saveStudentSchool(studentId, schoolId);
                                    } else if (mRetries == 0) {
                                        mResponse = response;
                                        notifyObservers();
                                    }
                                }
                            }).execute((Void) null);
                        }

                        // Kept even when notification is deferred, so mResponse always holds the
                        // latest failure.
                        mResponse = response;
                        if (!unauthorized) {
                            notifyObservers();
                        }
                    }
                });
        studentSchoolHandler.saveStudentSchool();
    }
}
