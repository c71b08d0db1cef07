/*
 * Sets whether a student is allowed access and passes the server response to registered observers.
 * studentAccess sends a StudentAccessRequest through StudentAccessHandler. On a denial with
 * accessGranted false a RefreshTokenTask runs: a fresh token causes one repeat of the call with
 * the same arguments, while a missing token reports the first denial.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.StudentAccessHandler;
import com.ixtador.customerapp.network.networkmodel.studentaccess.StudentAccessRequest;
import com.ixtador.customerapp.network.networkmodel.studentaccess.StudentAccessResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

public class StudentAccessOperation extends ObservableOperation {

    private StudentAccessResponse mResponse;

    /**
     * Never reset, so after one retry every later denial on this instance is reported immediately.
     */
    private int mRetries = 0;

    public StudentAccessOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver observer : getObservers()) {
            observer.update(mResponse);
        }
    }

    public void studentAccess(final long studentId, final boolean allowedAccess) {
        StudentAccessRequest request = new StudentAccessRequest();
        request.studentId = studentId;
        request.allowedAccess = allowedAccess;

        // The listener captures studentId and allowedAccess so a retry can resend the same
        // request.
        StudentAccessHandler studentAccessHandler = new StudentAccessHandler(getContext(), request,
                new StudentAccessHandler.StudentAccessListener() {
                    @Override
                    public void onStudentAccess(StudentAccessResponse response) {
                        mResponse = response;
                        notifyObservers();
                    }

                    @Override
                    public void onStudentAccessFailure(StudentAccessResponse response) {
                        // With mRetries 0, a denial keeps unauthorized true and waits for the
                        // refresh result; with mRetries 1 it is reported at once. A failure with a
                        // null response or with accessGranted true skips the refresh and is
                        // reported directly.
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
                                        studentAccess(studentId, allowedAccess);
                                    } else if (mRetries == 0) {
                                        mResponse = response;
                                        notifyObservers();
                                    }
                                }
                            }).execute((Void) null);
                        }

                        // Stored before the check so that a reported failure carries this
                        // response.
                        mResponse = response;
                        if (!unauthorized) {
                            notifyObservers();
                        }
                    }
                });
        studentAccessHandler.studentAccess();
    }
}
