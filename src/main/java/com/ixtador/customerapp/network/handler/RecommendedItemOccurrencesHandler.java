/*
 * Sends a menu id to the /recommendedItemOccurrences endpoint and reports the parsed
 * RecommendedItemOccurrencesResponse to a listener. The handler registers with the
 * ResponseEventBus when built, recommendedItemOccurrences sends a form-data request from a new
 * thread through SageNetworking, and onResponse delivers exactly one callback and unregisters.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.recommendeditemoccurrences.RecommendedItemOccurrencesResponse;
import com.ixtador.customerapp.network.service.GetAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.request.body.BodyFormData;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class RecommendedItemOccurrencesHandler implements ResponseEventListener {

    private Context mContext;
    private ResponseEventBus mEventBus;
    private RecommendedItemOccurrencesListener mListener;
    private SageNetworking mSageNetworking;

    /**
     * The networking and event bus are shared instances looked up from the context; the handler
     * joins the bus at once, before any request exists.
     */
    public RecommendedItemOccurrencesHandler(Context context, RecommendedItemOccurrencesListener listener) {
        mContext = context;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(context);
        mEventBus = ResponseEventBus.getInstance(context);
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {
        // No response means failure with no body to inspect.
        if (response == null) {
            mListener.onRecommendedItemOccurrencesFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // Assumes every delivered response is a JsonResponse; the cast throws ClassCastException
        // otherwise.
        JsonResponse jsonResponse = (JsonResponse)response;
        RecommendedItemOccurrencesResponse bodyResponse = (RecommendedItemOccurrencesResponse)jsonResponse.getObjectFromBody(RecommendedItemOccurrencesResponse.class);
        // A body that cannot be mapped to RecommendedItemOccurrencesResponse also yields a failure
        // callback with null.
        if (bodyResponse == null) {
            mListener.onRecommendedItemOccurrencesFailure(null);
            mEventBus.unregister(this);
            return;
        }

        if (bodyResponse.error) {
            mListener.onRecommendedItemOccurrencesFailure(bodyResponse);
        } else {
            mListener.onRecommendedItemOccurrences(bodyResponse);
        }

        // Reached on both the success and error-flag paths, so the handler listens for just one
        // response.
        mEventBus.unregister(this);
    }

    /**
    * Get menus that include an item as a recommendation
    * @param menuId Id of the menu item to find occurrences of
    */
    public void recommendedItemOccurrences(long menuId) {
        // Final copy so the anonymous Runnable below can capture it.
        final long finalMenuId = menuId;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BodyFormData bodyFormData = new BodyFormData();
                // Sent as a form field string; menu 7, for example, becomes menuId=7.
                bodyFormData.put("menuId", Long.toString(finalMenuId));

                Request request = null;
                GetAccessService service = new GetAccessService(mContext);
                request = service.getRequest(Priority.URGENT, "/recommendedItemOccurrences", bodyFormData, RecommendedItemOccurrencesHandler.class);

                if (request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    // No request was built: nothing is sent, the listener hears from the worker
                    // thread, and no unregister happens on this path.
                    mListener.onRecommendedItemOccurrencesFailure(null);
                }
            }
        });
        thread.start();
    }

    /**
     * Callers must handle a null argument in the failure callback as well as a parsed body.
     */
    public interface RecommendedItemOccurrencesListener {
        void onRecommendedItemOccurrences(RecommendedItemOccurrencesResponse response);
        void onRecommendedItemOccurrencesFailure(RecommendedItemOccurrencesResponse response);
    }
}
