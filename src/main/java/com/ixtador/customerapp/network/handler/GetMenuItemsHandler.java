/*
 * Posts a caller-built GetMenuItemsRequest to "/getmenuitems" and hands the decoded menu items to
 * a listener. Unlike the form-data handlers, it passes the whole request object to
 * PostAccessService, which builds the request. The register, submit-on-thread, decode and
 * unregister sequence is otherwise the same.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.getmenuitems.GetMenuItemsRequest;
import com.ixtador.customerapp.network.networkmodel.getmenuitems.GetMenuItemsResponse;
import com.ixtador.customerapp.network.service.PostAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class GetMenuItemsHandler implements ResponseEventListener {

    private Context mContext;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;
    private GetMenuItemsListener mListener;
    /**
     * Held by reference from the constructor; getMenuItems() sends whatever this object holds when
     * the worker thread builds the request.
     */
    private GetMenuItemsRequest mRequest;

    /**
     * These callback names lack the on prefix: getMenuItems reports success and
     * getMenuItemsFailure reports failure, with null when no object was decoded.
     */
    public interface GetMenuItemsListener {
        void getMenuItems(GetMenuItemsResponse menuItemsResponse);
        void getMenuItemsFailure(GetMenuItemsResponse menuItemsResponse);
    }

    public GetMenuItemsHandler(Context context, GetMenuItemsRequest requestBody, GetMenuItemsListener listener) {
        mContext = context;
        mRequest = requestBody;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(mContext);
        mEventBus = ResponseEventBus.getInstance(mContext);
        mEventBus.register(this);
    }

    public void getMenuItems() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                PostAccessService postAccessService = new PostAccessService(mContext);
                Request request = postAccessService.getRequest(Priority.URGENT, "/getmenuitems", mRequest, GetMenuItemsHandler.class);
                if(request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    mListener.getMenuItemsFailure(null);
                }
            }
        }).start();
    }

    @Override
    public void onResponse(Response response) {
        // A null response is reported as failure with null, and the handler leaves the bus before
        // returning.
        if(response == null) {
            mListener.getMenuItemsFailure(null);
            mEventBus.unregister(this);
            return;
        }
        JsonResponse jsonResponse = (JsonResponse) response;
        GetMenuItemsResponse pojoResponse = (GetMenuItemsResponse) jsonResponse.getObjectFromBody(GetMenuItemsResponse.class);
        if (pojoResponse == null) {
            mListener.getMenuItemsFailure(null);
            mEventBus.unregister(this);
            return;
        }
        // The decoded object's error flag, not the transport result, decides between the two
        // callbacks.
        if(pojoResponse.error) {
            mListener.getMenuItemsFailure(pojoResponse);
        } else {
            mListener.getMenuItems(pojoResponse);
        }
        mEventBus.unregister(this);
    }
}
