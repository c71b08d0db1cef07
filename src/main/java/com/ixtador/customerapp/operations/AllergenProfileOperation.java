/*
 * Fetches a party's allergen profile from the server and delivers the response to every attached
 * observer. allergenProfile builds the request and passes a listener to an AllergenProfileHandler.
 * Success and plain failure both end in notifyObservers. An access-denied failure first triggers a
 * token refresh and one repeat of the call, tracked through the shared mRetries counter.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.AllergenProfileHandler;
import com.ixtador.customerapp.network.networkmodel.allergenprofile.AllergenProfileRequest;
import com.ixtador.customerapp.network.networkmodel.allergenprofile.AllergenProfileResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

import java.util.List;

public class AllergenProfileOperation extends ObservableOperation {

    private AllergenProfileResponse mResponse;
    /**
     * Incremented only when a refreshed token allows the one repeat; later denials on this object
     * are reported without a retry.
     */
    private int mRetries = 0;

    public AllergenProfileOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        List<OperationObserver> observers = getObservers();
        for (OperationObserver o : observers) {
            o.update(mResponse);
        }
    }

    public void allergenProfile(Long partyId) {
        // Setup request
        AllergenProfileRequest allergenProfileRequest = new AllergenProfileRequest();
        // The party id goes into the request's studentId field.
        allergenProfileRequest.studentId = partyId;

        // Request AllergenProfile from the server
        AllergenProfileHandler.AllergenProfileListener listener = new AllergenProfileHandler.AllergenProfileListener() {

            @Override
            public void onAllergenProfile(AllergenProfileResponse response) {
                mResponse = response;
                notifyObservers();
            }

            @Override
            public void onAllergenProfileFailure(AllergenProfileResponse response) {
                boolean retriesInProgress = false;
                // A null response skips the refresh and is passed to observers as null.
                if (response != null && !response.accessGranted) {
                    // True only before the retry has been used. The first denial therefore waits
                    // for the refresh outcome, while a denial of the retried request is reported
                    // straight away.
                    retriesInProgress = mRetries == 0;
                    RefreshTokenTask.TokenRefreshListener listener = new RefreshTokenTask.TokenRefreshListener() {
                        @Override
                        public void onTokenRefresh(String access_token) {
                            // A refresh that returns no token passes the failed response to the
                            // observers.
                            if (access_token != null && mRetries == 0) {
                                mRetries++;
                                allergenProfile(partyId);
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
        AllergenProfileHandler handler = new AllergenProfileHandler(getContext(), listener);
        handler.allergenProfile(allergenProfileRequest);
    }
}
