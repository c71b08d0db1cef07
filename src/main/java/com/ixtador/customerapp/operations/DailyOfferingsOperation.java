/*
 * Fetches the daily offerings for a menu and passes the response to every attached observer.
 * dailyOfferings hands a listener to a DailyOfferingsHandler, and both listener paths finish by
 * storing the response in mResponse and notifying. An access-denied failure inserts a token
 * refresh and a single repeat of dailyOfferings with the same menu id.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.DailyOfferingsHandler;
import com.ixtador.customerapp.network.networkmodel.dailyofferings.DailyOfferingsResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

import java.util.List;

public class DailyOfferingsOperation extends ObservableOperation {

    private DailyOfferingsResponse mResponse;
    /**
     * Shared by every call on this object; after one repeat it stays at 1, and no later denial is
     * retried.
     */
    private int mRetries = 0;

    public DailyOfferingsOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        List<OperationObserver> observers = getObservers();
        for (OperationObserver o : observers) {
            o.update(mResponse);
        }
    }

    public void dailyOfferings(final long menuId) {
        DailyOfferingsHandler.DailyOfferingsListener listener = new DailyOfferingsHandler.DailyOfferingsListener() {

            @Override
            public void onDailyOfferings(DailyOfferingsResponse response) {
                mResponse = response;
                notifyObservers();
            }

            @Override
            public void onDailyOfferingsFailure(DailyOfferingsResponse response) {
                boolean retriesInProgress = false;
                // A refresh starts only for a non-null response that reports access denied.
                if (response != null && !response.accessGranted) {
                    // True only for the first denial. Then observers hear nothing until the
                    // refresh callback acts; for example, a denied retry sees mRetries equal to 1
                    // and notifies below.
                    retriesInProgress = mRetries == 0;
                    RefreshTokenTask.TokenRefreshListener listener = new RefreshTokenTask.TokenRefreshListener() {
                        @Override
                        public void onTokenRefresh(String access_token) {
                            // No token means no retry, and the observers get the held-back failure.
                            if (access_token != null && mRetries == 0) {
                                mRetries++;
                                dailyOfferings(menuId);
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
        DailyOfferingsHandler dailyOfferingsHandler = new DailyOfferingsHandler(getContext(), listener);
        dailyOfferingsHandler.dailyOfferings(menuId);
    }
}
