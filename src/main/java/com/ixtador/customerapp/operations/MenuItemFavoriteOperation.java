/*
 * Sends a request to add or remove a menu item favorite, then passes the handler's response to
 * attached observers through update. A success stores the response and notifies observers at once.
 * A failure whose response says access was not granted is held back on the first attempt.
 * RefreshTokenTask then runs, and if it returns a token the same request is sent again. mResponse
 * and mRetries are shared by the first call, the callbacks and that single retry.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.network.handler.MenuItemFavoriteHandler;
import com.ixtador.customerapp.network.networkmodel.menuitemfavorite.MenuItemFavoriteRequest;
import com.ixtador.customerapp.network.networkmodel.menuitemfavorite.MenuItemFavoriteResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

public class MenuItemFavoriteOperation extends ObservableOperation{

    /**
     * ACTION_ADD and ACTION_REMOVE are values for the action argument of setMenuItemFavorite,
     * which copies the string into the request as given.
     */
    public static final String ACTION_ADD = "add";

    public static final String ACTION_REMOVE = "remove";

    private MenuItemFavoriteResponse mResponse;

    /**
     * Counts token-refresh retries. It starts at 0, becomes 1 on the one retry and is never reset,
     * so later calls on the same instance never retry.
     */
    private int mRetries;

    public MenuItemFavoriteOperation(Context context) {
        super(context);

        mRetries = 0;
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver observer : getObservers()) {
            observer.update(mResponse);
        }
    }

    public void setMenuItemFavorite(final MenuItem menuItem, final String action) {
        MenuItemFavoriteRequest request = new MenuItemFavoriteRequest();
        // menuItem must be non-null, since its id is read right away.
        request.menuItemId = menuItem.getId();
        request.action = action;

        MenuItemFavoriteHandler handler =
                new MenuItemFavoriteHandler(getContext(), request, new MenuItemFavoriteHandler.MenuItemFavoriteListener() {
                    @Override
                    public void menuItemFavorite(MenuItemFavoriteResponse response) {
                        mResponse = response;

                        notifyObservers();
                    }

                    @Override
                    public void menuItemFavoriteFailure(MenuItemFavoriteResponse response) {
                        boolean attemptRetry = false;

                        if (response != null) {
                            if (!response.accessGranted) {
                                // Only a first denial waits for the refresh. At mRetries 1 the
                                // refresh task still starts but its callback matches neither
                                // branch, and observers are notified directly below.
                                attemptRetry = (mRetries == 0);
                                // Attempt to refresh the access token
                                new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                                    @Override
                                    public void onTokenRefresh(String accessToken) {
                                        // A null token means the refresh failed, so no retry
                                        // follows and observers, already skipped, are told of the
                                        // failure here.
                                        if ((accessToken != null) && (mRetries == 0)) {
                                            mRetries++;
                                            setMenuItemFavorite(menuItem, action);
                                        } else if (mRetries == 0) {
                                            mResponse = response;
                                            notifyObservers();
                                        }
                                    }
                                }).execute((Void) null);
                            }
                        }

                        // Stored even while a retry is pending. A null response skips the refresh
                        // path and reaches observers as null.
                        mResponse = response;

                        if (!attemptRetry) {
                            notifyObservers();
                        }
                    }
                });

        // Creates and uses a new handler on every call, including the retry, so each attempt has
        // its own listener bound to this instance's state.
        handler.menuItemFavorite();
    }
}
