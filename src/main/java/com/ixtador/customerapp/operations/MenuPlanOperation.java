/*
 * Runs one menu plan request through MenuPlanHandler and reports the response to every registered
 * observer. On success the response is stored and observers are notified at once. On an
 * access-denied failure during the first try, a token refresh starts instead, and its callback
 * re-runs menuPlan with the same arguments. mRetries is shared by both calls and caps that re-run
 * at one.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.MenuPlanHandler;
import com.ixtador.customerapp.network.networkmodel.menuplan.MenuPlanResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

/**
 * Fetches a student's menu plan and passes the response, which may be null, to observers. On access
 * denied it refreshes the token and retries once.
 */
public class MenuPlanOperation extends ObservableOperation {
    private MenuPlanResponse mResponse;
    /**
     * Counts re-runs after a token refresh. Once it is 1, a second access-denied failure is
     * notified straight away instead of being held back.
     */
    private int mRetries = 0;

    public MenuPlanOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver opo : getObservers()) {
            // Observers receive null when the handler passed a null response.
            opo.update(mResponse);
        }
    }

    public void menuPlan(final int partyId, final long menuId) {
        MenuPlanHandler handler = new MenuPlanHandler(getContext(), new MenuPlanHandler.MenuPlanListener() {
            @Override
            public void onMenuPlan(MenuPlanResponse response) {
                mResponse = response;
                notifyObservers();
            }

            @Override
            public void onMenuPlanFailure(MenuPlanResponse response) {
                // Notification is held back only while the single allowed retry is pending.
                boolean isRefreshing = false;
                if (response != null && !response.accessGranted) {
                    isRefreshing = mRetries == 0;
                    new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                        @Override
                        public void onTokenRefresh(String tokenString) {
                            // On the first denial mRetries is 0: a returned token raises it to 1
                            // and repeats the request, while a null token reports the stored
                            // denial that the failure path held back.
                            if (tokenString != null && mRetries == 0) {
                                mRetries++;
                                menuPlan(partyId, menuId);
                            } else if (mRetries == 0) {
                                mResponse = response;
                                notifyObservers();
                            }
                        }
                    }).execute((Void) null);
                }
                // Stored in both cases. When isRefreshing is true, the refresh callback later
                // reports this response or a retry replaces it.
                mResponse = response;
                if (!isRefreshing) {
                    notifyObservers();
                }
            }
        });

        // Starts the request; the listener above decides what observers see.
        handler.createMenuPlan(partyId, menuId);
    }
}
