/*
 * Asks the server to start a password reset for an email address and passes the outcome to the
 * registered observers. sendPasswordResetRequest gives the address to the handler directly. On
 * both success and failure the listener stores the response in mResponse and then notifies. No
 * token refresh or retry takes place.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.ForgotPasswordHandler;
import com.ixtador.customerapp.network.networkmodel.forgotPassword.ForgotPasswordResponse;

public class ForgotPasswordOperation extends ObservableOperation {
    private ForgotPasswordResponse mResponse;

    public ForgotPasswordOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver opo : getObservers()) {
            opo.update(mResponse);
        }
    }

    public void sendPasswordResetRequest(final String email) {

        ForgotPasswordHandler handler = new ForgotPasswordHandler(getContext(),
                new ForgotPasswordHandler.ForgotPasswordListener() {
                    @Override
                    public void onForgotPassword(ForgotPasswordResponse response) {
                        mResponse = response;
                        notifyObservers();
                    }

                    // A failed reset request reaches observers through the same update call, so
                    // they decide from the response alone.
                    @Override
                    public void onForgotPasswordFailure(ForgotPasswordResponse response) {
                        mResponse = response;
                        notifyObservers();
                    }
                });

        handler.sendPasswordResetRequest(email);
    }
}
