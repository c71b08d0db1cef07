/*
 * Asks for featured-item occurrence data for one menu and passes each response to the registered
 * observers. getFeaturedItemOccurrences wraps the menu id in a request and gives it to a handler.
 * The handler's listener stores the response in mResponse before notifying. When the first call
 * fails with access denied, the failure is withheld and a token refresh starts. A returned token
 * repeats the call once, so observers see the result of the retry instead of the denial.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.FeaturedItemOccurrencesHandler;
import com.ixtador.customerapp.network.networkmodel.featuredItemOccurrences.FeaturedItemOccurrencesRequest;
import com.ixtador.customerapp.network.networkmodel.featuredItemOccurrences.FeaturedItemOccurrencesResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

public class FeaturedItemOccurrencesOperation extends ObservableOperation {
    private FeaturedItemOccurrencesResponse mResponse;

    /**
     * Counts repeat requests over this object's whole life. It is never cleared, so one instance
     * retries at most once.
     */
    private int mRetries = 0;

    public FeaturedItemOccurrencesOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver opo : getObservers()) {
            opo.update(mResponse);
        }
    }

    public void getFeaturedItemOccurrences(final long menuId) {
        FeaturedItemOccurrencesRequest request = new FeaturedItemOccurrencesRequest();
        request.menuId = menuId;

        FeaturedItemOccurrencesHandler handler = new FeaturedItemOccurrencesHandler(getContext(),
            new FeaturedItemOccurrencesHandler.FeaturedItemOccurrencesListener() {
                @Override
                public void onFeaturedItemOccurrences(FeaturedItemOccurrencesResponse response) {
                    mResponse = response;
                    notifyObservers();
                }

                @Override
                public void onFeaturedItemOccurrencesFailure(FeaturedItemOccurrencesResponse response) {
                    boolean refreshToken = false;

                    // Only a non-null response that reports access not granted starts a refresh.
                    // Other failures skip this block and are sent straight to observers.
                    if (response != null && !response.accessGranted) {
                        // True only while mRetries is 0. For example, a second denial after the
                        // retry gives false, so it is reported below without waiting.
                        refreshToken = mRetries == 0;

                        new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                            public void onTokenRefresh(String token) {
                                // If the refresh yields no token, no retry runs and the held-back
                                // failure is delivered.
                                if (token != null && mRetries == 0) {
                                    mRetries ++;
                                    getFeaturedItemOccurrences(menuId);
                                } else if (mRetries == 0) {
                                    mResponse = response;
                                    notifyObservers();
                                }
                            }
                        }).execute((Void)null);
                    }

                    // Set before deciding, so an immediate notify sends this failure.
                    mResponse = response;

                    if (!refreshToken) {
                        notifyObservers();
                    }
                }
            });

        handler.getFeaturedItemOccurrences(request);
    }
}
