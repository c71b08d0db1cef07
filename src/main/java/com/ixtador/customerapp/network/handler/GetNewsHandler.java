/*
 * Loads one page of news from "/getNews" and passes the decoded page to a listener. getNews()
 * sends the page number as form data through GetService on a background thread. Registration in
 * the constructor and the decode, dispatch and unregister steps in onResponse() complete the
 * cycle.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.getnews.GetNewsResponse;
import com.ixtador.customerapp.network.service.GetService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.request.body.BodyFormData;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class GetNewsHandler implements ResponseEventListener {

    private Context mContext;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;
    private GetNewsListener mListener;

    /**
     * The failure callback must accept null, which signals that no request was built, the response
     * was null, or the body did not decode.
     */
    public interface GetNewsListener {
        void onGetNews(GetNewsResponse getNewsResponse);
        void onGetNewsFailure(GetNewsResponse getNewsResponse);
    }

    public GetNewsHandler(Context context, GetNewsListener listener) {
        mContext = context;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(mContext);
        mEventBus = ResponseEventBus.getInstance(mContext);
        mEventBus.register(this);
    }

    /**
     * page is sent as its decimal string, so 3 becomes "3"; no range check is made here, so zero
     * or negative values go out unchanged.
     */
    public void getNews(final int page) {

        // The network work runs off the calling thread, so getNews() returns at once and results
        // arrive only through the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BodyFormData bodyFormData = new BodyFormData();
                bodyFormData.put("page", Integer.toString(page));

                GetService getService = new GetService(mContext);
                Request request = getService.getRequest(Priority.URGENT, "/getNews", bodyFormData, GetNewsHandler.class);

                if(request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    mListener.onGetNewsFailure(null);
                }
            }
        }).start();
    }

    @Override
    public void onResponse(Response response) {
        if(response == null) {
            mListener.onGetNewsFailure(null);
            mEventBus.unregister(this);
            return;
        }
        // A reply of another Response type fails this cast with ClassCastException before any
        // callback runs, and the handler stays registered.
        JsonResponse jsonResponse = (JsonResponse) response;
        GetNewsResponse pojoResponse = (GetNewsResponse) jsonResponse.getObjectFromBody(GetNewsResponse.class);
        if (pojoResponse == null) {
            mListener.onGetNewsFailure(null);
            mEventBus.unregister(this);
            return;
        }
        if(pojoResponse.error) {
            mListener.onGetNewsFailure(pojoResponse);
        } else {
            mListener.onGetNews(pojoResponse);
        }
        mEventBus.unregister(this);
    }
}
