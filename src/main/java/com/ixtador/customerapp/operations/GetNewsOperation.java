/*
 * Loads one page of news and passes each response to the registered observers. getNews gives the
 * page number to the handler. On both success and failure the listener stores the response in
 * mResponse and notifies, with no token refresh or retry.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.GetNewsHandler;
import com.ixtador.customerapp.network.networkmodel.getnews.GetNewsResponse;

public class GetNewsOperation extends ObservableOperation {
    private GetNewsResponse mResponse;

    public GetNewsOperation(Context context) {
        super(context);
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver opo : getObservers()) {
            opo.update(mResponse);
        }
    }

    public void getNews(final int page) {
        GetNewsHandler handler = new GetNewsHandler(getContext(), new GetNewsHandler.GetNewsListener() {
            @Override
            public void onGetNews(GetNewsResponse response) {
                mResponse = response;
                notifyObservers();
            }

            // Failures go to observers through the same update call as successes, so observers
            // check the response itself.
            @Override
            public void onGetNewsFailure(GetNewsResponse response) {
                mResponse = response;
                notifyObservers();
            }
        });

        handler.getNews(page);
    }

}
