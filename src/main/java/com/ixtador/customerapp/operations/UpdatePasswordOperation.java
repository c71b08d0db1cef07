/*
 * Changes a password, optionally for a given student, and passes the server response to registered
 * observers. updatePassword copies the old password, the new password and its confirmation into an
 * UpdatePasswordRequest and sends it through UpdatePasswordHandler. No comparison of the two new
 * values is made here. A denial with accessGranted false runs a RefreshTokenTask, and a returned
 * token resends the same values once.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.UpdatePasswordHandler;
import com.ixtador.customerapp.network.networkmodel.updatepassword.UpdatePasswordRequest;
import com.ixtador.customerapp.network.networkmodel.updatepassword.UpdatePasswordResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

public class UpdatePasswordOperation extends ObservableOperation {

    private UpdatePasswordResponse mResponse;

    /**
     * Never reset, so only the first denial on an instance can lead to a retry.
     */
    private int mRetries = 0;

    public UpdatePasswordOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver observer : getObservers()) {
            observer.update(mResponse);
        }
    }

    public void updatePassword(final String oldPassword, final String newPassword, final String newPasswordConf,
                               final Long studentId) {
        UpdatePasswordRequest request = new UpdatePasswordRequest();
        request.oldPassword = oldPassword;
        request.newPassword = newPassword;
        request.newPasswordConf = newPasswordConf;
        // studentId is a boxed Long copied as given, so null is passed through unchanged.
        request.studentId = studentId;

        // The listener captures all four arguments as finals so that a retry resends the identical
        // request.
        UpdatePasswordHandler updatePasswordHandler = new UpdatePasswordHandler(getContext(),
                new UpdatePasswordHandler.UpdatePasswordListener() {
                    @Override
                    public void onUpdatePassword(UpdatePasswordResponse response) {
                        mResponse = response;
                        notifyObservers();
                    }

                    @Override
                    public void onUpdatePasswordFailure(UpdatePasswordResponse response) {
                        // A first denial is held back (unauthorized true) for the refresh
                        // callback. Once mRetries is 1, unauthorized ends false and the denial is
                        // reported here.
                        boolean unauthorized = false;
                        if (response != null && !response.accessGranted) {
                            unauthorized = true;
                            if (mRetries != 0) {
                                unauthorized = false;
                            }

                            new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                                @Override
                                public void onTokenRefresh(String token) {
                                    // A null token stops the retry, and observers get the first
                                    // denial.
                                    if (token != null && mRetries == 0) {
                                        // The count is raised before resending so that a denied
                                        // resend is reported instead of retried.
                                        mRetries++;
                                        updatePassword(oldPassword, newPassword, newPasswordConf, studentId);
                                    } else if (mRetries == 0) {
                                        mResponse = response;
                                        notifyObservers();
                                    }
                                }
                            }).execute((Void) null);
                        }

                        // Assigned before the check so that the latest failure is always in
                        // mResponse, whether it is reported now or by the refresh callback.
                        mResponse = response;
                        if (!unauthorized) {
                            notifyObservers();
                        }

                    }
                });
        updatePasswordHandler.updatePassword(request);
    }
}
