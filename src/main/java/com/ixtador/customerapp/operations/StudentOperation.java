/*
 * Fetches a student by username and passes the resulting StudentResponse to registered observers.
 * getStudent sends a StudentFetchRequest through StudentFetchHandler. When a failure's response
 * has accessGranted false, a RefreshTokenTask runs, and on a new token the fetch is repeated once
 * for the same username.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.student.StudentFetchHandler;
import com.ixtador.customerapp.network.networkmodel.student.StudentFetchRequest;
import com.ixtador.customerapp.network.networkmodel.student.StudentResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

public class StudentOperation extends ObservableOperation {

    private StudentResponse mResponse;

    /**
     * Counts retries made after a refresh. Because it is never reset, only the first denial on an
     * instance can lead to a retry.
     */
    private int mRetries = 0;

    public StudentOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        // A failure that arrives with no response passes null to every observer.
        for (OperationObserver observer : getObservers()) {
            observer.update(mResponse);
        }
    }

    public void getStudent(final String username) {
        StudentFetchRequest request = new StudentFetchRequest();
        request.username = username;

        StudentFetchHandler studentFetchHandler = new StudentFetchHandler(getContext(), request,
                new StudentFetchHandler.StudentFetchListener() {
                    @Override
                    public void onStudentFetch(StudentResponse response) {
                        mResponse = response;
                        notifyObservers();
                    }

                    @Override
                    public void onStudentFetchFailure(StudentResponse response) {
                        // Example: the first denial sets unauthorized true and is held for the
                        // refresh callback; if the retried fetch is also denied, mRetries is 1, so
                        // unauthorized is false and observers receive that second response
                        // directly.
                        boolean unauthorized = false;
                        if (response != null && !response.accessGranted) {
                            unauthorized = true;
                            if (mRetries != 0) {
                                unauthorized = false;
                            }

                            new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                                @Override
                                public void onTokenRefresh(String token) {
                                    // A failed refresh gives no token, so the first denial is
                                    // reported to observers.
                                    if (token != null && mRetries == 0) {
                                        // The count is raised before the repeat so that a denial
                                        // of the repeat cannot start another one.
                                        mRetries++;
                                        getStudent(username);
                                    } else if (mRetries == 0) {
                                        mResponse = response;
                                        notifyObservers();
                                    }
                                }
                            }).execute((Void) null);
                        }

                        // Assigned whether or not observers are notified now; the deferred path
                        // reassigns the captured response itself.
                        mResponse = response;
                        if (!unauthorized) {
                            notifyObservers();
                        }
                    }
                });
        studentFetchHandler.fetchStudent();
    }
}
