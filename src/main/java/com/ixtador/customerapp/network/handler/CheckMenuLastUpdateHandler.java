/*
 * Asks the server, through GetAccessService, whether a menu has changed since a given time. menuId
 * and lastUpdate are sent as form fields to "/checkMenuLastUpdate", and the outcome goes to a
 * CheckMenuLastUpdateListener. The handler registers on the shared ResponseEventBus in its
 * constructor and unregisters once onResponse has handled a response, so each instance serves one
 * check. The request is built and submitted on a new background thread.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.checkmenulastupdate.CheckMenuLastUpdateResponse;
import com.ixtador.customerapp.network.service.GetAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.request.body.BodyFormData;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class CheckMenuLastUpdateHandler implements ResponseEventListener {
    private Context mContext;
    private CheckMenuLastUpdateListener mListener;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    public CheckMenuLastUpdateHandler(Context context, CheckMenuLastUpdateListener listener){
        mContext = context;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(mContext);
        mEventBus = ResponseEventBus.getInstance(mContext);
        // Registering before checkMenuLastUpdate is called ensures the handler is listening when
        // the response arrives.
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {
        // A null response, or a body that does not parse into CheckMenuLastUpdateResponse, becomes
        // a failure with a null argument.
        if(response == null){
            mListener.onCheckMenuLastUpdateFailure(null);
            mEventBus.unregister(this);
            return;
        }
        // Assumes a non-null response is a JsonResponse; any other type would throw
        // ClassCastException.
        CheckMenuLastUpdateResponse checkMenuLastUpdateResponse = (CheckMenuLastUpdateResponse)((JsonResponse)response).getObjectFromBody(CheckMenuLastUpdateResponse.class);
        if(checkMenuLastUpdateResponse==null){
            mListener.onCheckMenuLastUpdateFailure(null);
            mEventBus.unregister(this);
            return;
        }
        // When the server sets the error flag, the listener gets the parsed response through the
        // failure callback.
        if(checkMenuLastUpdateResponse.error){
            mListener.onCheckMenuLastUpdateFailure(checkMenuLastUpdateResponse);
        }else{
            mListener.onCheckMenuLastUpdate(checkMenuLastUpdateResponse);
        }
        // Each path through onResponse unregisters, so a handler reacts to one response.
        mEventBus.unregister(this);
    }

    /**
     * lastUpdate is a long and is sent as its decimal text. The meaning of the timestamp is set by
     * the server.
     */
    public void checkMenuLastUpdate(final long menuId, final long lastUpdate){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both values are sent as decimal strings in form data, for example menuId 42
                // becomes "42".
                BodyFormData data = new BodyFormData();
                data.put("menuId", Long.toString(menuId));
                data.put("lastUpdate", Long.toString(lastUpdate));
                GetAccessService service = new GetAccessService(mContext);
                Request req = service.getRequest(Priority.URGENT, "/checkMenuLastUpdate", data, CheckMenuLastUpdateHandler.class);
                if (req != null) {
                    mSageNetworking.handleRequest(req);
                } else {
                    // A request that could not be built is reported on the background thread, not
                    // through the event bus.
                    mListener.onCheckMenuLastUpdateFailure(null);
                }
            }
        }).start();
    }

    public interface CheckMenuLastUpdateListener {
        void onCheckMenuLastUpdate(CheckMenuLastUpdateResponse response);
        void onCheckMenuLastUpdateFailure(CheckMenuLastUpdateResponse response);
    }

}
