/*
 * Sends a password to ValidatePasswordHandler inside a ValidatePasswordRequest and forwards the
 * handler's answer to every registered observer. Success and failure are handled the same way:
 * each stores the response and notifies. Observers must therefore inspect the response to tell the
 * two apart. There is no token refresh or retry here.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.ValidatePasswordHandler;
import com.ixtador.customerapp.network.networkmodel.validatepassword.ValidatePasswordRequest;
import com.ixtador.customerapp.network.networkmodel.validatepassword.ValidatePasswordResponse;

public class ValidatePasswordOperation extends ObservableOperation {

    /**
     * Holds the latest handler response, which could be null on failure. notifyObservers passes it
     * as-is.
     */
    private ValidatePasswordResponse mResponse;

    public ValidatePasswordOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for(OperationObserver observer : getObservers()) {
            observer.update(mResponse);
        }
    }

    public void validatePassword(String password) {
        // Only the password field is filled before the request is sent.
        final ValidatePasswordRequest request = new ValidatePasswordRequest();
        request.password = password;
        new ValidatePasswordHandler(getContext(), new ValidatePasswordHandler.ValidatePasswordListener() {
            @Override
            public void onValidatePassword(ValidatePasswordResponse response) {
               mResponse = response;
               notifyObservers();
            }

            @Override
            public void onValidatePasswordFailure(ValidatePasswordResponse response) {
                mResponse = response;
                notifyObservers();
            }
        }).validatePassword(request);
    }
}
