/*
 * Fetches the menus of one unit and passes each response to the registered observers. getMenus
 * wraps the unit id in a request and gives it to the handler. The handler's listener stores each
 * response in mResponse before notifying. If the first call fails with access denied, the failure
 * is held back while a token refresh runs. A returned token repeats the call once, so observers
 * see the retried result.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.GetMenusHandler;
import com.ixtador.customerapp.network.networkmodel.getmenus.GetMenusRequest;
import com.ixtador.customerapp.network.networkmodel.getmenus.GetMenusResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

public class GetMenusOperation extends ObservableOperation {
    private GetMenusResponse mResponse;

    /**
     * Counts repeats over the object's lifetime and is never reset. Only the first denied call on
     * this instance can be retried.
     */
    private int mRetries = 0;

    public GetMenusOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver opo : getObservers()) {
            opo.update(mResponse);
        }
    }

    /**
     * unitId is final so the refresh callback can rerun the same request.
     */
    public void getMenus(final int unitId) {
        GetMenusRequest request = new GetMenusRequest();
        request.unitId = unitId;

        GetMenusHandler handler = new GetMenusHandler(getContext(),
            request,
            new GetMenusHandler.GetMenusListener() {
                @Override
                public void onGetMenus(GetMenusResponse response) {
                    mResponse = response;
                    notifyObservers();
                }

                @Override
                public void onGetMenusFailure(GetMenusResponse response) {
                    boolean refreshToken = false;

                    if (response != null && !response.accessGranted) {
                        // Example: a denial with mRetries 0 sets refreshToken, so the notify below
                        // is skipped. A denial on the repeat, with mRetries 1, is reported
                        // immediately.
                        refreshToken = mRetries == 0;

                        new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                            public void onTokenRefresh(String token) {
                                // A null token ends the flow and reports the withheld failure to observers.
                                if (token != null && mRetries == 0) {
                                    mRetries ++;
                                    getMenus(unitId);
                                } else if (token == null && mRetries == 0) {
                                    mResponse = response;
                                    notifyObservers();
                                }
                            }
                        }).execute((Void)null);
                    }

                    // Null responses and failures with access granted skip the refresh and are
                    // notified right after this assignment.
                    mResponse = response;

                    if (!refreshToken) {
                        notifyObservers();
                    }
                }
            });

        handler.getMenus();
    }
}
