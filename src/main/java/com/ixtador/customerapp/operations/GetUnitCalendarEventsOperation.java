/*
 * Loads the calendar events of one unit and passes each response to the registered observers.
 * getUnitCalendarEvents hands the unit id straight to the handler. The handler's listener stores
 * each response in mResponse and notifies. An access-denied failure on the first attempt is held
 * back until a token refresh answers. A new token repeats the request once with the same unit id.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.GetUnitCalendarEventsHandler;
import com.ixtador.customerapp.network.networkmodel.getunitcalendarevents.GetUnitCalendarEventsResponse;
import com.ixtador.customerapp.task.RefreshTokenTask;

public class GetUnitCalendarEventsOperation extends ObservableOperation {
    private GetUnitCalendarEventsResponse mResponse;

    /**
     * Grows to 1 after the single allowed repeat and is never cleared. Denials after that are
     * reported without waiting for a refresh.
     */
    private int mRetries = 0;

    public GetUnitCalendarEventsOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver opo : getObservers()) {
            opo.update(mResponse);
        }
    }

    public void getUnitCalendarEvents(final long unitId) {
        GetUnitCalendarEventsHandler handler = new GetUnitCalendarEventsHandler(getContext(),
            new GetUnitCalendarEventsHandler.GetUnitCalendarEventsListener() {
                @Override
                public void onGetUnitCalendarEvents(GetUnitCalendarEventsResponse response) {
                    mResponse = response;
                    notifyObservers();
                }

                @Override
                public void onGetUnitCalendarEventsFailure(GetUnitCalendarEventsResponse response) {
                    boolean refreshToken = false;

                    // Only a non-null response with access not granted starts a refresh. Other
                    // failures go straight to observers.
                    if (response != null && !response.accessGranted) {
                        // Example: the first denial (mRetries 0) defers notifying to the refresh
                        // callback. A denial of the repeat (mRetries 1) is notified below.
                        refreshToken = mRetries == 0;

                        new RefreshTokenTask(getContext(), new RefreshTokenTask.TokenRefreshListener() {
                            public void onTokenRefresh(String token) {
                                // A null token passes the failed response to observers for this
                                // request.
                                if (token != null && mRetries == 0) {
                                    mRetries ++;
                                    getUnitCalendarEvents(unitId);
                                } else if (mRetries == 0) {
                                    mResponse = response;
                                    notifyObservers();
                                }
                            }
                        }).execute((Void)null);
                    }

                    // Assigned even when notifying is deferred; the refresh callback re-assigns
                    // the same response if it reports the failure.
                    mResponse = response;

                    if (!refreshToken) {
                        notifyObservers();
                    }
                }
            });

        handler.getUnitCalendarEvents(unitId);
    }
}
