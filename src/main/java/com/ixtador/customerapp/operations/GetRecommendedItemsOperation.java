/*
 * Fetches recommended items and passes each response to the registered observers.
 * getRecommendedItems takes no input and starts the handler with a listener that stores each
 * response in mResponse before notifying. When the first call fails with access denied, the
 * failure is withheld while a token refresh runs. A new token repeats the call once, and observers
 * then see that outcome.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.GetRecommendedItemsHandler;
import com.ixtador.customerapp.network.networkmodel.getrecommendeditems.GetRecommendedItemsResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

public class GetRecommendedItemsOperation extends ObservableOperation {
    private GetRecommendedItemsResponse mResponse;

    /**
     * Never reset, so only the first denied fetch on this instance leads to a retry. Later denials
     * are reported at once.
     */
    private int mRetries = 0;

    public GetRecommendedItemsOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver opo : getObservers()) {
            opo.update(mResponse);
        }
    }

    public void getRecommendedItems() {
        GetRecommendedItemsHandler handler = new GetRecommendedItemsHandler(getContext(),
            new GetRecommendedItemsHandler.GetRecommendedItemsListener() {
                @Override
                public void onGetRecommendedItems(GetRecommendedItemsResponse response) {
                    mResponse = response;
                    notifyObservers();
                }

                @Override
                public void onGetRecommendedItemsFailure(GetRecommendedItemsResponse response) {
                    boolean refreshToken = false;

                    // Any other failure, including a null response, skips the refresh and is
                    // notified below.
                    if (response != null && !response.accessGranted) {
                        // Example: with mRetries 0 the denial waits for the refresh. With mRetries
                        // 1, after the retry, refreshToken is false and the failure is sent right
                        // away.
                        refreshToken = mRetries == 0;

                        new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                            public void onTokenRefresh(String token) {
                                // If no token comes back, no retry runs and observers get the
                                // held-back failure.
                                if (token != null && mRetries == 0) {
                                    mRetries ++;
                                    getRecommendedItems();
                                } else if (mRetries == 0) {
                                    mResponse = response;
                                    notifyObservers();
                                }
                            }
                        }).execute((Void)null);
                    }

                    // Stored before the check so an immediate notify delivers this response.
                    mResponse = response;

                    if (!refreshToken) {
                        notifyObservers();
                    }
                }
            });

        handler.getRecommendedItems();
    }
}
