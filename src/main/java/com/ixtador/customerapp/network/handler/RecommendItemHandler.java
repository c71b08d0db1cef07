/*
 * Posts a RecommendItemRequest, supplied at construction, to /recommenditem and reports the parsed
 * RecommendItemResponse to a listener. Registration with the ResponseEventBus happens in the
 * constructor, recommendItem sends the request from a new thread through SageNetworking, and
 * onResponse turns the JSON body into the response model, picks the success or failure callback by
 * its error flag, then unregisters.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.recommenditem.RecommendItemRequest;
import com.ixtador.customerapp.network.networkmodel.recommenditem.RecommendItemResponse;
import com.ixtador.customerapp.network.service.PostAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class RecommendItemHandler implements ResponseEventListener {

    private Context mContext;
    private ResponseEventBus mEventBus;
    private RecommendItemListener mListener;
    private SageNetworking mSageNetworking;
    /**
     * Set once by the constructor and sent unchanged by recommendItem.
     */
    private RecommendItemRequest mRequest;

    public RecommendItemHandler(Context context, RecommendItemRequest request, RecommendItemListener listener) {
        mContext = context;
        mRequest = request;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(context);
        mEventBus = ResponseEventBus.getInstance(context);
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {
        // A missing response counts as failure; the listener receives null rather than a body.
        if (response == null) {
            mListener.onRecommendItemFailure(null);
            mEventBus.unregister(this);
            return;
        }

        JsonResponse jsonResponse = (JsonResponse)response;
        RecommendItemResponse bodyResponse = (RecommendItemResponse)jsonResponse.getObjectFromBody(RecommendItemResponse.class);
        if (bodyResponse == null) {
            mListener.onRecommendItemFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // The body's error flag decides the callback; a flagged body still reaches the failure
        // callback intact.
        if (bodyResponse.error) {
            mListener.onRecommendItemFailure(bodyResponse);
        } else {
            mListener.onRecommendItem(bodyResponse);
        }

        mEventBus.unregister(this);
    }

    /**
    * Set recommended items for a given menu item, using the request passed to the constructor
    */
    public void recommendItem() {
        // Captures the request reference once, for use inside the Runnable.
        final RecommendItemRequest finalRequest = mRequest;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Request request = null;
                PostAccessService service = new PostAccessService(mContext);
                // The request model is handed to PostAccessService along with the path, the
                // priority and this handler's class.
                request = service.getRequest(Priority.URGENT, "/recommenditem", finalRequest, RecommendItemHandler.class);

                if (request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    // Building failed, so nothing is sent; this callback runs on the worker
                    // thread, not the caller's.
                    mListener.onRecommendItemFailure(null);
                }
            }
        });
        thread.start();
    }

    /**
     * The failure callback's argument is null unless a body was parsed with its error flag set.
     */
    public interface RecommendItemListener {
        void onRecommendItem(RecommendItemResponse response);
        void onRecommendItemFailure(RecommendItemResponse response);
    }
}
