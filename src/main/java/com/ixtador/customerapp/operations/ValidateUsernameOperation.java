/*
 * Checks a username through ValidateUsernameHandler and forwards whichever response comes back,
 * success or failure, to every registered observer. There is no retry or token refresh, so a
 * failure reaches observers unchanged. Observers receive the stored mResponse and must judge the
 * outcome from it.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.ValidateUsernameHandler;
import com.ixtador.customerapp.network.networkmodel.validateusername.ValidateUsernameResponse;

public class ValidateUsernameOperation extends ObservableOperation {

    private ValidateUsernameResponse mResponse;

    public ValidateUsernameOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for(OperationObserver observer : getObservers()) {
            observer.update(mResponse);
        }
    }

    public void validateUsername(String username) {
        // The username goes to the handler as a plain string, with no request object around it.
        new ValidateUsernameHandler(getContext(), new ValidateUsernameHandler.ValidateUsernameListener() {
            @Override
            public void onValidateUsername(ValidateUsernameResponse response) {
               mResponse = response;
               notifyObservers();
            }

            @Override
            public void onValidateUsernameFailure(ValidateUsernameResponse response) {
                // The failure response is stored and sent just like a success.
                mResponse = response;
                notifyObservers();
            }
        }).validateUsername(username);
    }
}
