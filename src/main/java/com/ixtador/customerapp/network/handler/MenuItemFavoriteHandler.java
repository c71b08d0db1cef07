/*
 * Posts a stored MenuItemFavoriteRequest to "/menuitemfavorite" and reports the parsed reply
 * through MenuItemFavoriteListener. The constructor keeps the request, registers on the shared
 * ResponseEventBus and gets the SageNetworking instance. menuItemFavorite() sends the request from
 * a new thread. onResponse() parses the JSON body, calls one listener method and unregisters the
 * handler.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.menuitemfavorite.MenuItemFavoriteRequest;
import com.ixtador.customerapp.network.networkmodel.menuitemfavorite.MenuItemFavoriteResponse;
import com.ixtador.customerapp.network.service.PostAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class MenuItemFavoriteHandler implements ResponseEventListener {

    /**
     * The failure method receives null for an unparsable or unbuilt request, and the parsed
     * response when its error flag is true.
     */
    public interface MenuItemFavoriteListener {
        void menuItemFavorite(MenuItemFavoriteResponse response);
        void menuItemFavoriteFailure(MenuItemFavoriteResponse response);
    }

    private Context mContext;
    /**
     * The request object is held from construction and posted unchanged each time
     * menuItemFavorite() runs.
     */
    private MenuItemFavoriteRequest mRequest;
    private MenuItemFavoriteListener mListener;

    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    public MenuItemFavoriteHandler(Context context, MenuItemFavoriteRequest request, MenuItemFavoriteListener listener) {

        mContext = context;
        mRequest = request;
        mListener = listener;

        mSageNetworking = SageNetworking.getInstance(context);

        mEventBus = ResponseEventBus.getInstance(context);
        // Subscribing in the constructor ensures the handler is on the bus before the request is
        // submitted.
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {

        if(response == null) {
            mListener.menuItemFavoriteFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // The cast fails with ClassCastException for non-JSON responses.
        JsonResponse jsonResponse = (JsonResponse) response;

        MenuItemFavoriteResponse menuItemFavoriteResponse = jsonResponse.getObjectFromBody(MenuItemFavoriteResponse.class);

        if(menuItemFavoriteResponse == null) {
            mListener.menuItemFavoriteFailure(null);
            mEventBus.unregister(this);
            return;
        }

        if(menuItemFavoriteResponse.error) {
            mListener.menuItemFavoriteFailure(menuItemFavoriteResponse);
        } else {
            mListener.menuItemFavorite(menuItemFavoriteResponse);
        }
        // After unregistering, this instance no longer receives bus responses.
        mEventBus.unregister(this);
    }

    public void menuItemFavorite() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PostAccessService service = new PostAccessService(mContext);

                Request request = service.getRequest(Priority.URGENT, "/menuitemfavorite", mRequest, MenuItemFavoriteHandler.class);
                if (request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    // This callback runs on the background thread created above.
                    mListener.menuItemFavoriteFailure(null);
                }
            }
        }).start();
    }
}
