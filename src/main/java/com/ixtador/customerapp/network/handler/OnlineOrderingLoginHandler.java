/*
 * Sends a unit id to the /onlineOrderingLogin endpoint and reports the outcome to a listener. The
 * constructor registers the handler with the shared ResponseEventBus, onlineOrderingLogin builds
 * and queues the request on a new thread, and onResponse parses the JSON body, calls one listener
 * method and unregisters.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.onlineorderinglogin.OnlineOrderingLoginResponse;
import com.ixtador.customerapp.network.service.GetAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.request.body.BodyFormData;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class OnlineOrderingLoginHandler implements ResponseEventListener {

    private Context mContext;
    private ResponseEventBus mEventBus;
    private OnlineOrderingLoginListener mListener;
    private SageNetworking mSageNetworking;

    /**
     * Registering here, before any request is sent, means the handler is already listening when
     * the response comes back.
     */
    public OnlineOrderingLoginHandler(Context context, OnlineOrderingLoginListener listener) {
        mContext = context;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(context);
        mEventBus = ResponseEventBus.getInstance(context);
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {
        if (response == null) {
            mListener.onOnlineOrderingLoginFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // The cast assumes a JsonResponse; any other Response type would throw ClassCastException
        // here.
        JsonResponse jsonResponse = (JsonResponse)response;
        OnlineOrderingLoginResponse bodyResponse = (OnlineOrderingLoginResponse)jsonResponse.getObjectFromBody(OnlineOrderingLoginResponse.class);
        // Null means the body could not be read as the model class, and it is reported like a
        // missing response, with a null argument.
        if (bodyResponse == null) {
            mListener.onOnlineOrderingLoginFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // A body with its error flag set goes to the failure callback, so the caller can still
        // read what the server returned.
        if (bodyResponse.error) {
            mListener.onOnlineOrderingLoginFailure(bodyResponse);
        } else {
            mListener.onOnlineOrderingLogin(bodyResponse);
        }

        // Every path through onResponse ends by unregistering, so the handler stops listening
        // after its first response.
        mEventBus.unregister(this);
    }

    /**
    * Log into online ordering as a user in that unit
    * @param unitId unit id of the unit to log into
    */
    public void onlineOrderingLogin(long unitId) {
        final long finalUnitId = unitId;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BodyFormData bodyFormData = new BodyFormData();
                // The id travels as text, so unit 42 becomes the form field unitId=42.
                bodyFormData.put("unitId", Long.toString(finalUnitId));

                Request request = null;
                GetAccessService service = new GetAccessService(mContext);
                request = service.getRequest(Priority.URGENT, "/onlineOrderingLogin", bodyFormData, OnlineOrderingLoginHandler.class);

                if (request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    // When no request can be built, the failure callback runs on the background
                    // thread and the handler stays registered with the bus.
                    mListener.onOnlineOrderingLoginFailure(null);
                }
            }
        });
        thread.start();
    }

    public interface OnlineOrderingLoginListener {
        void onOnlineOrderingLogin(OnlineOrderingLoginResponse response);
        void onOnlineOrderingLoginFailure(OnlineOrderingLoginResponse response);
    }
}
