/*
 * Signs a user in and passes the handler's response to the registered observers. login creates a
 * request without filling it, gives it to the handler, and passes the username and password
 * separately in the handler's login call. On both success and failure the listener stores the
 * response in mResponse and notifies. There is no token refresh or retry.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.LoginHandler;
import com.ixtador.customerapp.network.networkmodel.login.LoginRequest;
import com.ixtador.customerapp.network.networkmodel.login.LoginResponse;

public class LoginOperation extends ObservableOperation {
    private LoginResponse mResponse;

    private int mRetries = 0;

    public LoginOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver opo : getObservers()) {
            opo.update(mResponse);
        }
    }

    public void login(final String username, final String password) {
        LoginRequest request = new LoginRequest();

        LoginHandler handler = new LoginHandler(getContext(),
            request,
            new LoginHandler.LoginListener() {
                @Override
                public void onLogin(LoginResponse response) {
                    mResponse = response;
                    notifyObservers();
                }

                // A rejected login reaches observers like a success, so they must read the
                // response to tell the two apart.
                @Override
                public void onLoginFailure(LoginResponse response) {
                    mResponse = response;
                    notifyObservers();
                }
            });

        handler.login(username, password);
    }
}
