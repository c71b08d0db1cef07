/*
 * Changes the email address, optionally for a given student, and passes the server response to
 * registered observers. updateEmail builds an UpdateEmailRequest and hands it to
 * UpdateEmailHandler.updateEmail rather than to the handler's constructor. A denial with
 * accessGranted false runs a RefreshTokenTask, and a new token repeats the call once with the same
 * values.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.UpdateEmailHandler;
import com.ixtador.customerapp.network.networkmodel.updateemail.UpdateEmailRequest;
import com.ixtador.customerapp.network.networkmodel.updateemail.UpdateEmailResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

public class UpdateEmailOperation extends ObservableOperation {

    private UpdateEmailResponse mResponse;

    /**
     * Never reset, so after one retry all later denials on this instance are reported without
     * refreshing again.
     */
    private int mRetries = 0;

    public UpdateEmailOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver observer : getObservers()) {
            observer.update(mResponse);
        }
    }

    public void updateEmail(final String newEmail, final Long studentId) {
        UpdateEmailRequest request = new UpdateEmailRequest();
        request.newEmail = newEmail;
        // studentId is a boxed Long and is copied into the request as given, null included.
        request.studentId = studentId;

        UpdateEmailHandler updateEmailHandler = new UpdateEmailHandler(getContext(),
                new UpdateEmailHandler.UpdateEmailListener() {
                    @Override
                    public void onUpdateEmail(UpdateEmailResponse response) {
                        mResponse = response;
                        notifyObservers();
                    }

                    @Override
                    public void onUpdateEmailFailure(UpdateEmailResponse response) {
                        // With mRetries 0 a denial is held back (unauthorized true) until the
                        // refresh answers; with mRetries 1 unauthorized ends false and the denial
                        // is reported here.
                        boolean unauthorized = false;
                        if (response != null && !response.accessGranted) {
                            unauthorized = true;
                            if (mRetries != 0) {
                                unauthorized = false;
                            }

                            new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                                @Override
                                public void onTokenRefresh(String token) {
                                    // Without a new token no retry runs and the first denial goes
                                    // to observers.
                                    if (token != null && mRetries == 0) {
                                        mRetries++;
                                        updateEmail(newEmail, studentId);
                                    } else if (mRetries == 0) {
                                        mResponse = response;
                                        notifyObservers();
                                    }
                                }
                            }).execute((Void) null);
                        }

                        // Assigned in every failure case; notification happens here only when the
                        // denial is not being held for the refresh.
                        mResponse = response;
                        if (!unauthorized) {
                            notifyObservers();
                        }

                    }
                });
        updateEmailHandler.updateEmail(request);
    }
}
