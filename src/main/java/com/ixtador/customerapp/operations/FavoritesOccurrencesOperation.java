/*
 * Fetches favorite occurrence data for one menu and a list of favorite items, then passes each
 * response to the registered observers. getFavoritesOccurrences builds the request and a handler
 * whose listener stores the response in mResponse before calling notifyObservers. When the first
 * attempt fails with access denied, the failure is held back while a token refresh runs. A new
 * token resends the same call once, and observers hear only that outcome.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.datamodel.MenuItemFavorite;
import com.ixtador.customerapp.network.handler.FavoritesOccurrencesHandler;
import com.ixtador.customerapp.network.networkmodel.favoritesOccurrences.FavoritesOccurrencesRequest;
import com.ixtador.customerapp.network.networkmodel.favoritesOccurrences.FavoritesOccurrencesResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

import java.util.List;

public class FavoritesOccurrencesOperation extends ObservableOperation {
    private FavoritesOccurrencesResponse mResponse;

    /**
     * Never reset, so only the first denied call on an instance can lead to a repeat request;
     * later denials are reported directly.
     */
    private int mRetries = 0;

    public FavoritesOccurrencesOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver opo : getObservers()) {
            opo.update(mResponse);
        }
    }

    /**
     * The parameters are final so the refresh callback can resend the identical request.
     */
    public void getFavoritesOccurrences(final long menuId, final List<MenuItemFavorite> favorites) {
        FavoritesOccurrencesRequest request = new FavoritesOccurrencesRequest();
        request.menuId = menuId;
        request.favorites = favorites;

        FavoritesOccurrencesHandler handler = new FavoritesOccurrencesHandler(getContext(),
            new FavoritesOccurrencesHandler.FavoritesOccurrencesListener() {
                @Override
                public void onFavoritesOccurrences(FavoritesOccurrencesResponse response) {
                    mResponse = response;
                    notifyObservers();
                }

                @Override
                public void onFavoritesOccurrencesFailure(FavoritesOccurrencesResponse response) {
                    boolean refreshToken = false;

                    // Example: with mRetries 0 the first denial sets refreshToken true and
                    // observers wait. A denial on the repeat finds mRetries 1, so it is reported
                    // at once and neither branch of the refresh callback acts.
                    if (response != null && !response.accessGranted) {
                        refreshToken = mRetries == 0;

                        new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                            public void onTokenRefresh(String token) {
                                // A null token ends the flow here, and observers skipped above
                                // get the held-back failure.
                                if (token != null && mRetries == 0) {
                                    mRetries ++;
                                    getFavoritesOccurrences(menuId, favorites);
                                } else if (mRetries == 0) {
                                    mResponse = response;
                                    notifyObservers();
                                }
                            }
                        }).execute((Void)null);
                    }

                    // Failures with a null response or with access granted are reported right away
                    // from here.
                    mResponse = response;

                    if (!refreshToken) {
                        notifyObservers();
                    }
                }
            });

        handler.getFavoritesOccurrences(request);
    }
}
