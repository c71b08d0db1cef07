/*
 * Requests the menus of one unit from "/getmenus" and delivers the decoded response to a listener.
 * Only the unitId field of the supplied GetMenusRequest is sent, as form data through
 * GetAccessService. The constructor registers on the response bus, and onResponse() decodes,
 * dispatches and unregisters.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.getmenus.GetMenusRequest;
import com.ixtador.customerapp.network.networkmodel.getmenus.GetMenusResponse;
import com.ixtador.customerapp.network.service.GetAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.request.body.BodyFormData;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class GetMenusHandler implements ResponseEventListener {

    private Context mContext;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;
    private GetMenusListener mListener;
    /**
     * Must be non-null by the time getMenus() runs, because the worker thread dereferences it; a
     * null throws on that thread, not on the caller's.
     */
    private GetMenusRequest mRequest;

    public interface GetMenusListener {
        void onGetMenus(GetMenusResponse getMenusResponse);
        void onGetMenusFailure(GetMenusResponse getMenusResponse);
    }

    public GetMenusHandler(Context context, GetMenusRequest requestBody, GetMenusListener listener) {
        mContext = context;
        mRequest = requestBody;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(mContext);
        mEventBus = ResponseEventBus.getInstance(mContext);
        mEventBus.register(this);
    }

    public void getMenus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetAccessService getAccessService = new GetAccessService(mContext);

                BodyFormData bodyFormData = new BodyFormData();
                // String.valueOf turns the id into decimal text, so unitId 7 becomes "7"; any
                // other fields of the request object are ignored.
                bodyFormData.put("unitId", String.valueOf(mRequest.unitId));
                Request request = getAccessService.getRequest(Priority.URGENT, "/getmenus", bodyFormData, GetMenusHandler.class);

                // A null request leads to failure with null, called from this worker thread.
                if(request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    mListener.onGetMenusFailure(null);
                }
            }
        }).start();
    }

    @Override
    public void onResponse(Response response) {
        if(response == null) {
            mListener.onGetMenusFailure(null);
            mEventBus.unregister(this);
            return;
        }
        // Decoding targets GetMenusResponse; a null result is reported as failure with null rather
        // than passed to the success callback.
        JsonResponse jsonResponse = (JsonResponse) response;
        GetMenusResponse pojoResponse = (GetMenusResponse) jsonResponse.getObjectFromBody(GetMenusResponse.class);
        if (pojoResponse == null) {
            mListener.onGetMenusFailure(null);
            mEventBus.unregister(this);
            return;
        }
        if(pojoResponse.error) {
            mListener.onGetMenusFailure(pojoResponse);
        } else {
            mListener.onGetMenus(pojoResponse);
        }
        // Runs after either callback, so once a decoded reply is handled the handler is off the
        // bus.
        mEventBus.unregister(this);
    }
}
