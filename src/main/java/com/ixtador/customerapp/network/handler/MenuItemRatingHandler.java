/*
 * Posts a stored MenuItemRatingRequest to "/menuitemrating" and reports the parsed reply through
 * MenuItemRatingListener. The constructor keeps the request and registers the handler on the
 * shared ResponseEventBus. menuItemRating() submits the request from a new thread. onResponse()
 * turns the JSON body into a MenuItemRatingResponse, calls one callback and unregisters the
 * handler.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.menuitemrating.MenuItemRatingRequest;
import com.ixtador.customerapp.network.networkmodel.menuitemrating.MenuItemRatingResponse;
import com.ixtador.customerapp.network.service.PostAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class MenuItemRatingHandler implements ResponseEventListener {

    /**
     * The failure callback is called with null when there is no parsable response or no built
     * request, and with the parsed object when the server flagged an error.
     */
    public interface MenuItemRatingListener {
        void onMenuItemRating(MenuItemRatingResponse response);
        void onMenuItemRatingFailure(MenuItemRatingResponse response);

    }

    private Context mContext;
    /**
     * This request is supplied once and sent as-is by menuItemRating().
     */
    private MenuItemRatingRequest mRequest;
    private MenuItemRatingListener mListener;

    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    public MenuItemRatingHandler(Context context, MenuItemRatingRequest request, MenuItemRatingListener listener) {

        mContext = context;
        mRequest = request;
        mListener = listener;

        mSageNetworking = SageNetworking.getInstance(context);

        mEventBus = ResponseEventBus.getInstance(context);
        // Registering here keeps the handler subscribed until onResponse() removes it.
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {

        if(response == null) {
            mListener.onMenuItemRatingFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // The cast throws ClassCastException for any non-JSON response.
        JsonResponse jsonResponse = (JsonResponse) response;

        MenuItemRatingResponse menuItemRatingResponse = jsonResponse.getObjectFromBody(MenuItemRatingResponse.class);

        if(menuItemRatingResponse == null) {
            mListener.onMenuItemRatingFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // The error flag, not the mere presence of a body, decides between success and failure.
        if(menuItemRatingResponse.error) {
            mListener.onMenuItemRatingFailure(menuItemRatingResponse);
        } else {
            mListener.onMenuItemRating(menuItemRatingResponse);
        }
        mEventBus.unregister(this);
    }

    public void menuItemRating() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PostAccessService service = new PostAccessService(mContext);

                Request request = service.getRequest(Priority.URGENT, "/menuitemrating", mRequest, MenuItemRatingHandler.class);
                if (request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    // This is called on the worker thread, not the thread that called
                    // menuItemRating().
                    mListener.onMenuItemRatingFailure(null);
                }
            }
        }).start();
    }
}
