/*
 * Fetches recommended items from "/getRecommendedItems" and relays the decoded response to a
 * listener. No parameters are taken: the request carries an empty form body and goes through
 * GetAccessService on a background thread. Bus registration happens in the constructor, and
 * onResponse() decodes, dispatches and unregisters.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.getrecommendeditems.GetRecommendedItemsResponse;
import com.ixtador.customerapp.network.service.GetAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.request.body.BodyFormData;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class GetRecommendedItemsHandler implements ResponseEventListener {

    private Context mContext;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;
    private GetRecommendedItemsListener mListener;

    /**
     * Both callbacks take the same response type; only the failure callback may receive null.
     */
    public interface GetRecommendedItemsListener {
        void onGetRecommendedItems(GetRecommendedItemsResponse recommendedItemsResponse);
        void onGetRecommendedItemsFailure(GetRecommendedItemsResponse recommendedItemsResponse);
    }

    public GetRecommendedItemsHandler(Context context, GetRecommendedItemsListener listener) {
        mContext = context;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(mContext);
        mEventBus = ResponseEventBus.getInstance(mContext);
        mEventBus.register(this);
    }

    /**
     * Each call starts its own thread and builds its own request.
     */
    public void getRecommendedItems() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetAccessService getAccessService = new GetAccessService(mContext);

                // An empty BodyFormData is passed instead of null, so getRequest receives a body
                // object even though it has no fields.
                BodyFormData bodyFormData = new BodyFormData();
                Request request = getAccessService.getRequest(Priority.URGENT, "/getRecommendedItems", bodyFormData, GetRecommendedItemsHandler.class);
                if(request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    mListener.onGetRecommendedItemsFailure(null);
                }
            }
        }).start();
    }

    @Override
    public void onResponse(Response response) {
        // On a null response the handler reports failure with null, unregisters and stops, in the
        // same order as the two later exits.
        if(response == null) {
            mListener.onGetRecommendedItemsFailure(null);
            mEventBus.unregister(this);
            return;
        }
        JsonResponse jsonResponse = (JsonResponse) response;
        GetRecommendedItemsResponse pojoResponse = (GetRecommendedItemsResponse) jsonResponse.getObjectFromBody(GetRecommendedItemsResponse.class);
        if (pojoResponse == null) {
            mListener.onGetRecommendedItemsFailure(null);
            mEventBus.unregister(this);
            return;
        }
        // error true still delivers the decoded object, letting the listener read whatever the
        // response carries about the failure.
        if(pojoResponse.error) {
            mListener.onGetRecommendedItemsFailure(pojoResponse);
        } else {
            mListener.onGetRecommendedItems(pojoResponse);
        }
        mEventBus.unregister(this);
    }
}
