/*
 * Sends the allergen ids chosen for a party to the server and passes the response to every
 * attached observer. Each call to allergenProfileAllergen builds a request and a handler, and the
 * handler's listener stores the response in mResponse before notifying. When the server denies
 * access, a token refresh runs and the same request is sent once more. mRetries is shared across
 * calls, so this happens at most once per operation object.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.AllergenProfileAllergenHandler;
import com.ixtador.customerapp.network.networkmodel.allergenprofileallergen.AllergenProfileAllergenRequest;
import com.ixtador.customerapp.network.networkmodel.allergenprofileallergen.AllergenProfileAllergenResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

import java.util.List;

public class AllergenProfileAllergenOperation extends ObservableOperation {

    private AllergenProfileAllergenResponse mResponse;
    /**
     * Counts retries made after a token refresh. It is never reset, so once the single retry is
     * used it is gone for the life of this object.
     */
    private int mRetries = 0;

    public AllergenProfileAllergenOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        List<OperationObserver> observers = getObservers();
        for (OperationObserver o : observers) {
            o.update(mResponse);
        }
    }

    public void allergenProfileAllergen(List<Integer> allergenMasterIds, Long partyId) {
        // Setup request
        AllergenProfileAllergenRequest allergenProfileAllergenRequest = new AllergenProfileAllergenRequest();
        allergenProfileAllergenRequest.allergens = allergenMasterIds;
        // The party id is sent in the request's studentId field.
        allergenProfileAllergenRequest.studentId = partyId;

        // Request AllergenProfileAllergen from the server
        AllergenProfileAllergenHandler.AllergenProfileAllergenListener listener =
                new AllergenProfileAllergenHandler.AllergenProfileAllergenListener() {

            @Override
            public void onAllergenProfileAllergen(AllergenProfileAllergenResponse response) {
                mResponse = response;
                notifyObservers();
            }

            @Override
            public void onAllergenProfileAllergenFailure(AllergenProfileAllergenResponse response) {
                boolean retriesInProgress = false;
                // Only a non-null response with access denied starts a refresh. A null response,
                // or any other failure, goes straight to the observers below.
                if (response != null && !response.accessGranted) {
                    // On the first denial, observers are held back until the refresh callback
                    // either retries or reports the failure. On a second denial mRetries is 1, so
                    // they are notified below at once and the new refresh callback matches neither
                    // branch.
                    retriesInProgress = mRetries == 0;
                    RefreshTokenTask.TokenRefreshListener listener = new RefreshTokenTask.TokenRefreshListener() {
                        @Override
                        public void onTokenRefresh(String access_token) {
                            // A null token ends the attempt and notifies observers with the failed
                            // response, since they were held back when the refresh started.
                            if (access_token != null && mRetries == 0) {
                                mRetries++;
                                allergenProfileAllergen(allergenMasterIds, partyId);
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
        AllergenProfileAllergenHandler handler = new AllergenProfileAllergenHandler(getContext(), listener);
        handler.allergenProfileAllergen(allergenProfileAllergenRequest);
    }
}
