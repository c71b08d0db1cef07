/*
 * Loads the items of a menu for a given week, either asynchronously to observers or blocking until
 * a result is ready. getItems builds a request from the menu id, week and last-update value and
 * starts the handler. In blocking mode the caller waits on mBlockingObj until a handler or refresh
 * callback sets mDone. In non-blocking mode, results reach observers through notifyObservers. An
 * access-denied failure triggers a token refresh, and a new token repeats the load once: directly
 * in non-blocking mode, or through mRetry after the wait in blocking mode.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.SageLog;
import com.ixtador.customerapp.datamodel.Menu;
import com.ixtador.customerapp.network.handler.GetMenuItemsHandler;
import com.ixtador.customerapp.network.networkmodel.getmenuitems.GetMenuItemsRequest;
import com.ixtador.customerapp.network.networkmodel.getmenuitems.GetMenuItemsResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

public class GetMenuItemsOperation extends ObservableOperation {
    private GetMenuItemsResponse mResponse;

    private int mRetries = 0;
    /**
     * Monitor that guards mDone. The callbacks notify on it, and the blocked caller waits on it.
     */
    private final Object mBlockingObj = new Object();
    /**
     * Set under mBlockingObj once a blocking caller may read its result.
     */
    private boolean mDone;
    /**
     * Set by the refresh callback in blocking mode when a token arrives on the first attempt. It
     * is read only after the wait ends.
     */
    private boolean mRetry;

    public GetMenuItemsOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver opo : getObservers()) {
            opo.update(mResponse);
        }
    }

    /**
     * The blocking form returns the loaded or failed response. The non-blocking form returns
     * whatever mResponse holds once the request has been started, without waiting for it.
     */
    public GetMenuItemsResponse getItems(final boolean isBlocking, final Menu menu, final int week) {
        GetMenuItemsRequest request = new GetMenuItemsRequest();
        request.id = menu.getId();
        request.week = week;
        request.lastUpdate = menu.getLastUpdate();

        // Cleared before the request starts, so a mark left by an earlier call cannot release this
        // caller early.
        mDone = false;
        GetMenuItemsHandler handler = new GetMenuItemsHandler(getContext(),
            request,
            new GetMenuItemsHandler.GetMenuItemsListener() {
                @Override
                public void getMenuItems(GetMenuItemsResponse response) {
                    mResponse = response;
                    // A blocking call only wakes the waiting caller and does not notify observers.
                    if (isBlocking) {
                        synchronized(mBlockingObj) {
                            mDone = true;
                            mBlockingObj.notify();
                        }
                    } else {
                        notifyObservers();
                    }
                }

                @Override
                public void getMenuItemsFailure(GetMenuItemsResponse response) {
                    SageLog.e("Error getting menu items" + (response != null ? ": " + response.reason : ""));
                    mResponse = response;

                    boolean refreshToken = false;

                    if (response != null && !response.accessGranted) {
                        // Blocking mode always holds back the result until the refresh reports
                        // back, so the waiting caller sees any retry flag.
                        refreshToken = isBlocking || mRetries == 0;

                        new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                            public void onTokenRefresh(String token) {
                                if (token != null && mRetries == 0) {
                                    if (!isBlocking) {
                                        mRetries ++;
                                        getItems(false, menu, week);
                                    } else {
                                        mRetry = true;
                                    }
                                } else if (!isBlocking && mRetries == 0) {
                                    notifyObservers();
                                }
                                if (isBlocking) {
                                    synchronized(mBlockingObj) {
                                        mDone = true;
                                        mBlockingObj.notify();
                                    }
                                }
                            }
                        }).execute((Void)null);
                    }

                    // Blocking failures that need no refresh release the caller at once. Denied
                    // ones are released by the refresh callback instead.
                    if (isBlocking && !refreshToken) {
                        synchronized(mBlockingObj) {
                            mDone = true;
                            mBlockingObj.notify();
                        }
                    } else if (!isBlocking) {
                        if (!refreshToken) {
                            notifyObservers();
                        }
                    }
                }
            });

        handler.getMenuItems();

        if (isBlocking) {
            synchronized(mBlockingObj) {
                try{
                    // Waits until a callback marks the result ready, so an early notify or a
                    // spurious wake-up is not missed.
                    while (!mDone) {
                        mBlockingObj.wait();
                    }
                } catch(InterruptedException e) {
                    SageLog.e("GetMenuItemsOperation: " + e.getMessage());
                }
            }
        }

        // mRetry is set by the refresh callback before it releases the blocked caller, so it is
        // current here.
        if (mRetry && mRetries == 0) {
            mRetries ++;
            return getItems(isBlocking, menu, week);
        }

        // Example: a blocking call denied on the first try gets a token and sets mRetry. mRetries
        // then goes to 1, and this returns the result of the repeated blocking call.
        return mResponse;
    }
}
