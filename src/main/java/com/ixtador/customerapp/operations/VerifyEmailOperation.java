/*
 * Starts an email verification request through VerifyEmailHandler, which takes no arguments, and
 * passes the response to every registered observer. An access-denied failure with no earlier retry
 * holds back notification while RefreshTokenTask runs. A returned token re-sends the request once;
 * no token reports the failure. Because mRetries is never reset, an instance retries at most once,
 * and later access failures notify at once.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.VerifyEmailHandler;
import com.ixtador.customerapp.network.networkmodel.verifyemail.VerifyEmailResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

public class VerifyEmailOperation extends ObservableOperation {

    private VerifyEmailResponse mResponse;
    /**
     * Only a value of 0 permits a retry, and this counter only ever goes up.
     */
    private int mRetries = 0;

    public VerifyEmailOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for(OperationObserver observer : getObservers()) {
            observer.update(mResponse);
        }
    }

   public void verifyEmail() {
        new VerifyEmailHandler(getContext(), new VerifyEmailHandler.VerifyEmailListener() {
           @Override
           public void onVerifyEmail(VerifyEmailResponse response) {
               mResponse = response;
               notifyObservers();
           }

           @Override
           public void onVerifyEmailFailure(VerifyEmailResponse response) {
               // isRefreshing is true only when access was denied and no retry has happened. It
               // stops an early notification, so the refresh callback alone reports the result.
               boolean isRefreshing = false;
               if (response != null && !response.accessGranted) {
                   isRefreshing = mRetries == 0;
                   new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                       @Override
                       public void onTokenRefresh(String tokenString) {
                           // The counter goes up before verifyEmail is called again, so a second
                           // denial cannot retry. When the counter is already 1, this callback
                           // does nothing, because observers were already told.
                           if (tokenString != null && mRetries == 0) {
                               mRetries++;
                               verifyEmail();
                           } else if (mRetries == 0) {
                               mResponse = response;
                               notifyObservers();
                           }
                       }
                   }).execute((Void) null);
               }
               mResponse = response;
               if (!isRefreshing) {
                   notifyObservers();
               }
           }
        }).verifyEmail();
    }
}
