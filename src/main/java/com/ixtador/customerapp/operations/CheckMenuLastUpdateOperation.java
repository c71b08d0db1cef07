/*
 * Asks the server about the last menu update for a party and passes the response to every attached
 * observer. This operation makes no token refresh or retry: success and failure both store the
 * response and notify, so observers must tell the two apart from the response itself.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.CheckMenuLastUpdateHandler;
import com.ixtador.customerapp.network.networkmodel.checkmenulastupdate.CheckMenuLastUpdateResponse;

import java.util.List;

public class CheckMenuLastUpdateOperation extends ObservableOperation {

    private CheckMenuLastUpdateResponse mResponse;

    public CheckMenuLastUpdateOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        List<OperationObserver> observers = getObservers();
        for (OperationObserver observer : observers) {
            observer.update(mResponse);
        }
    }

    /**
     * Each call creates its own handler and listener but writes the shared mResponse, so
     * overlapping calls on one object notify with whichever response arrived last.
     */
    public void checkMenuLastUpdate(long partyId, long lastUpdateInMillis) {
        // Request CheckMenuLastUpdate from the server
        CheckMenuLastUpdateHandler.CheckMenuLastUpdateListener listener = new
                CheckMenuLastUpdateHandler.CheckMenuLastUpdateListener() {

                    @Override
                    public void onCheckMenuLastUpdate(CheckMenuLastUpdateResponse response) {
                        mResponse = response;
                        notifyObservers();
                    }

                    @Override
                    public void onCheckMenuLastUpdateFailure(CheckMenuLastUpdateResponse response) {
                        // Failure is reported exactly like success, with whatever response object
                        // the handler supplies.
                        mResponse = response;
                        notifyObservers();
                    }
                };
        CheckMenuLastUpdateHandler handler = new CheckMenuLastUpdateHandler(getContext(), listener);
        handler.checkMenuLastUpdate(partyId, lastUpdateInMillis);
    }
}
