/*
 * Asks the server for recommended item occurrences for a menu id and hands the response to
 * observers. Success stores and broadcasts the response. A failure reporting no access on the
 * first attempt runs RefreshTokenTask and defers notification. A new token repeats
 * recommendedItemOccurrences with the same menu id, and a null token reports the stored failure.
 * mRetries, shared across calls, permits that retry only once per instance.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.RecommendedItemOccurrencesHandler;
import com.ixtador.customerapp.network.networkmodel.recommendeditemoccurrences.RecommendedItemOccurrencesResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

public class RecommendedItemOccurrencesOperation extends ObservableOperation {

    private RecommendedItemOccurrencesResponse mResponse;

    /**
     * Set to 1 by the single retry and never reset. Every later call on this instance reports
     * denials without refreshing first.
     */
    private int mRetries;

    public RecommendedItemOccurrencesOperation(Context context) {
        super(context);

        mRetries = 0;
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver observer : getObservers()) {
            observer.update(mResponse);
        }
    }

    public void recommendedItemOccurrences(final long menuId) {
        RecommendedItemOccurrencesHandler handler =
                new RecommendedItemOccurrencesHandler(getContext(), new RecommendedItemOccurrencesHandler.RecommendedItemOccurrencesListener() {
                    @Override
                    public void onRecommendedItemOccurrences(RecommendedItemOccurrencesResponse response) {
                        mResponse = response;

                        notifyObservers();
                    }

                    @Override
                    public void onRecommendedItemOccurrencesFailure(RecommendedItemOccurrencesResponse response) {
                        boolean attemptRetry = false;

                        if (response != null) {
                            if (!response.accessGranted) {
                                // Only the first denial waits for the refresh. A second denial
                                // still starts a refresh task, but its callback ignores the result
                                // because mRetries is 1.
                                attemptRetry = (mRetries == 0);
                                // Attempt to refresh the access token
                                new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                                    @Override
                                    public void onTokenRefresh(String accessToken) {
                                        // If refresh returns null there is no retry, so the
                                        // skipped notification of the failure is sent here.
                                        if ((accessToken != null) && (mRetries == 0)) {
                                            mRetries++;
                                            recommendedItemOccurrences(menuId);
                                        } else if (mRetries == 0) {
                                            mResponse = response;
                                            notifyObservers();
                                        }
                                    }
                                }).execute((Void) null);
                            }
                        }

                        // Set before any retry completes. A null response bypasses the refresh
                        // branch and observers get null.
                        mResponse = response;

                        if (!attemptRetry) {
                            notifyObservers();
                        }
                    }
                });

        // The menu id goes straight to the handler. A retry builds a new handler through this same
        // method.
        handler.recommendedItemOccurrences(menuId);
    }
}
