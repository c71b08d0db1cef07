/*
 * Creates a child account linked to a parent party and passes the server's response to every
 * attached observer. createChild fills a CreateChildRequest and hands it, with a listener, to a
 * CreateChildHandler. If the server denies access, a token refresh runs and createChild is called
 * again with the same arguments, which makes a fresh request. The shared mRetries counter allows
 * this only once per object.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.CreateChildHandler;
import com.ixtador.customerapp.network.networkmodel.createchild.CreateChildRequest;
import com.ixtador.customerapp.network.networkmodel.createchild.CreateChildResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

import java.util.List;

public class CreateChildOperation extends ObservableOperation {

    private CreateChildResponse mResponse;
    private int mRetries = 0;

    public CreateChildOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        List<OperationObserver> observers = getObservers();
        for (OperationObserver o : observers) {
            o.update(mResponse);
        }
    }

    /**
     * The arguments are final because the refresh callback captures them to repeat the call
     * unchanged.
     */
    public void createChild(final String firstName, final String lastName,
                            final String emailAddress, final String password,
                            final String dateOfBirth, final int parentPartyId) {
        final CreateChildRequest request = new CreateChildRequest();
        request.firstName = firstName;
        request.lastName = lastName;
        // The email address is sent as both the username and the email.
        request.username = emailAddress;
        request.emailAddress = emailAddress;
        request.password = password;
        request.dateOfBirth = dateOfBirth;
        request.parentPartyId = parentPartyId;
        CreateChildHandler.CreateChildListener listener = new CreateChildHandler.CreateChildListener() {@Override
        public void onCreateChild(CreateChildResponse response) {
            mResponse = response;
            notifyObservers();
        }

            @Override
            public void onCreateChildFailure(CreateChildResponse response) {
                boolean retriesInProgress = false;
                // Only a denial with a non-null response leads to a refresh; anything else is
                // reported at once.
                if (response != null && !response.accessGranted) {
                    // While this is true, the failure is stored but not sent, because the refresh
                    // callback decides whether to retry or report. On the retried request mRetries
                    // is 1, so the failure is reported here.
                    retriesInProgress = mRetries == 0;
                    RefreshTokenTask.TokenRefreshListener listener = new RefreshTokenTask.TokenRefreshListener() {
                        @Override
                        public void onTokenRefresh(String access_token) {
                            // If the refresh returns no token, the observers receive the held-back failure.
                            if (access_token != null && mRetries == 0) {
                                mRetries++;
                                createChild(firstName, lastName, emailAddress, password, dateOfBirth, parentPartyId);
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
        new CreateChildHandler(getContext(), request, listener).createChild();
    }
}
