/*
 * Asks the server to remove a student from the current account and passes the response to every
 * attached observer. disassociateStudent puts the student's party id into the request and hands it
 * to a DisassociateStudentHandler. That handler's listener notifies on success and on ordinary
 * failure. An access denial first triggers a token refresh and, if a token comes back, one repeat
 * with the same id.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.DisassociateStudentHandler;
import com.ixtador.customerapp.network.networkmodel.disassociatestudent.DisassociateStudentRequest;
import com.ixtador.customerapp.network.networkmodel.disassociatestudent.DisassociateStudentResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

import java.util.List;

public class DisassociateStudentOperation extends ObservableOperation {

    private DisassociateStudentResponse mResponse;
    private int mRetries = 0;

    public DisassociateStudentOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        List<OperationObserver> observers = getObservers();
        for (OperationObserver observer : observers) {
            observer.update(mResponse);
        }
    }

    /**
     * The id is final so the refresh callback can repeat the call with it.
     */
    public void disassociateStudent(final long studentPartyId) {
        DisassociateStudentRequest disassociateStudentRequest = new DisassociateStudentRequest();
        disassociateStudentRequest.studentId = studentPartyId;
        DisassociateStudentHandler.DisassociateStudentListener listener = new DisassociateStudentHandler.DisassociateStudentListener() {

            @Override
            public void onDisassociateStudent(DisassociateStudentResponse response) {
                mResponse = response;
                notifyObservers();
            }

            @Override
            public void onDisassociateStudentFailure(DisassociateStudentResponse response) {
                boolean retriesInProgress = false;
                // Refresh is tried only for a non-null response that reports access denied; a null
                // response reaches observers as null.
                if (response != null && !response.accessGranted) {
                    // This is true only on the first denial, when mRetries is 0. A denial of the
                    // repeated request finds mRetries at 1 and is reported immediately below.
                    retriesInProgress = mRetries == 0;
                    RefreshTokenTask.TokenRefreshListener listener = new RefreshTokenTask.TokenRefreshListener() {
                        @Override
                        public void onTokenRefresh(String access_token) {
                            // A null token stops the retry, and the observers get the held-back
                            // failure.
                            if (access_token != null && mRetries == 0) {
                                // Raising the count before the repeat ensures a second denial is
                                // reported instead of retried.
                                mRetries++;
                                disassociateStudent(studentPartyId);
                            } else if (mRetries == 0) {
                                mResponse = response;
                                notifyObservers();
                            }
                        }
                    };
                    RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getContext(), listener);
                    refreshTokenTask.execute((Void) null);
                }
                mResponse = response;
                if (!retriesInProgress) {
                    notifyObservers();
                }
            }
        };
        // Each call builds a new handler with its own listener, while mResponse and mRetries stay
        // shared on this object.
        DisassociateStudentHandler handler = new DisassociateStudentHandler(getContext(), listener);
        handler.disassociateStudent(disassociateStudentRequest);
    }
}
