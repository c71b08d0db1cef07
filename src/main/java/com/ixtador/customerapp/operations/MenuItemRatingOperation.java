/*
 * Sends a menu item rating for an account type and reports the handler's response to observers.
 * Success notifies right away. A failure with accessGranted false on the first attempt triggers
 * RefreshTokenTask, and notification is deferred until the refresh callback either repeats
 * setMenuItemRating with the same values or reports the failure. The mRetries counter allows that
 * retry once per instance.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.MenuItemRatingHandler;
import com.ixtador.customerapp.network.networkmodel.menuitemrating.MenuItemRatingRequest;
import com.ixtador.customerapp.network.networkmodel.menuitemrating.MenuItemRatingResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

public class MenuItemRatingOperation extends ObservableOperation {

    private MenuItemRatingResponse mResponse;

    /**
     * Set to 1 by the retry and never lowered, so a second instance is needed to get another
     * automatic retry.
     */
    private int mRetries;

    public MenuItemRatingOperation(Context context) {
        super(context);

        mRetries = 0;
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver observer : getObservers()) {
            observer.update(mResponse);
        }
    }

    /**
     * The request fields are copied unchanged from the arguments; no range check is made on rating
     * here.
     */
    public void setMenuItemRating(final long menuItemId, final String accountType, final int rating) {
        MenuItemRatingRequest request = new MenuItemRatingRequest();
        request.menuItemId = menuItemId;
        request.accountType = accountType;
        request.rating = rating;

        MenuItemRatingHandler handler = new MenuItemRatingHandler(getContext(), request, new MenuItemRatingHandler.MenuItemRatingListener() {
            @Override
            public void onMenuItemRating(MenuItemRatingResponse response) {
                mResponse = response;

                notifyObservers();
            }

            @Override
            public void onMenuItemRatingFailure(MenuItemRatingResponse response) {
                boolean attemptRetry = false;

                if (response != null) {
                    if (!response.accessGranted) {
                        // Only the first denial defers notification. A repeated denial still
                        // starts a refresh whose callback is ignored, and the failure is reported
                        // below.
                        attemptRetry = (mRetries == 0);
                        // Attempt to refresh the access token
                        new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                            @Override
                            public void onTokenRefresh(String accessToken) {
                                // If the refresh yields no token, the retry is dropped and
                                // observers are notified of this failure.
                                if ((accessToken != null) && (mRetries == 0)) {
                                    mRetries++;
                                    setMenuItemRating(menuItemId, accountType, rating);
                                } else if (mRetries == 0) {
                                    mResponse = response;
                                    notifyObservers();
                                }
                            }
                        }).execute((Void) null);
                    }
                }

                // Stored before any retry finishes. A null response skips the refresh and is
                // delivered to observers as null.
                mResponse = response;

                if (!attemptRetry) {
                    notifyObservers();
                }
            }
        });

        handler.menuItemRating();
    }
}
