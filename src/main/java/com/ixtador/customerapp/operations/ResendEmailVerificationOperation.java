/*
 * Asks the server to resend the email verification message and passes the response to registered
 * observers. resendEmailVerification starts a ResendEmailVerificationHandler whose listener stores
 * the response and notifies. A denial with accessGranted false triggers a RefreshTokenTask, and a
 * new token leads to one repeat of the whole call.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.ResendEmailVerificationHandler;
import com.ixtador.customerapp.network.networkmodel.resendemailverification.ResendEmailVerificationResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

public class ResendEmailVerificationOperation extends ObservableOperation {

    private ResendEmailVerificationResponse mResponse;

    /**
     * Counts the retries made after a token refresh. It is never reset, so this instance retries
     * at most once in its lifetime.
     */
    private int mRetries = 0;

    public ResendEmailVerificationOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver observer : getObservers()) {
            observer.update(mResponse);
        }
    }

    public void resendEmailVerification() {
        // No request object is built here; the handler is given only the context and the listener.
        ResendEmailVerificationHandler resendEmailVerificationHandler = new ResendEmailVerificationHandler(getContext(),
                new ResendEmailVerificationHandler.ResendEmailVerificationListener() {
                    @Override
                    public void onResendEmailVerification(ResendEmailVerificationResponse response) {
                        mResponse = response;
                        notifyObservers();
                    }

                    @Override
                    public void onResendEmailVerificationFailure(ResendEmailVerificationResponse response) {
                        // A first denial (mRetries 0) leaves unauthorized true, so nothing is
                        // notified here and the refresh callback decides: it retries on a token
                        // and reports otherwise. A denial after the retry sets unauthorized false
                        // and is reported at once.
                        boolean unauthorized = false;
                        if (response != null && !response.accessGranted) {
                            unauthorized = true;
                            if (mRetries != 0) {
                                unauthorized = false;
                            }

                            // The task still runs after the retry has been spent, but its callback
                            // then does nothing because mRetries is 1.
                            new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                                @Override
                                public void onTokenRefresh(String token) {
                                    // Without a token no retry happens, so observers hear about
                                    // the first denial.
                                    if (token != null && mRetries == 0) {
                                        mRetries++;
                                        resendEmailVerification();
                                    } else if (mRetries == 0) {
                                        mResponse = response;
                                        notifyObservers();
                                    }
                                }
                            }).execute((Void) null);
                        }

                        // The response is stored even when notification waits on the refresh.
                        mResponse = response;
                        if (!unauthorized) {
                            notifyObservers();
                        }
                    }
                });
        resendEmailVerificationHandler.resendEmailVerification();
    }
}
