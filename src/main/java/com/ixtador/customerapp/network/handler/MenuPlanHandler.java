/*
 * Creates a menu plan for a party and menu through "/menuPlan" and reports the parsed reply
 * through MenuPlanListener. The constructor registers the handler on the shared ResponseEventBus.
 * createMenuPlan() fills a MenuPlanRequest and submits it from a new thread. onResponse() parses
 * the JSON body, calls the success or failure callback and unregisters the handler afterwards.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.menuplan.MenuPlanRequest;
import com.ixtador.customerapp.network.networkmodel.menuplan.MenuPlanResponse;
import com.ixtador.customerapp.network.service.PostAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class MenuPlanHandler implements ResponseEventListener {
    /**
     * onMenuPlanFailure receives null when the response is missing, unparsable or the request
     * could not be built, and the parsed object when its error flag is set.
     */
    public interface MenuPlanListener {
        void onMenuPlan(MenuPlanResponse response);
        void onMenuPlanFailure(MenuPlanResponse response);
    }

    private Context mContext;
    private MenuPlanListener mListener;

    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;


    public MenuPlanHandler(Context context, MenuPlanListener listener) {

        mContext = context;
        mListener = listener;

        mSageNetworking = SageNetworking.getInstance(context);

        mEventBus = ResponseEventBus.getInstance(context);
        // The handler listens from construction until a response is handled.
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {
        if(response == null) {
            mListener.onMenuPlanFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // Any non-JSON Response throws ClassCastException at this cast.
        JsonResponse jsonResponse = (JsonResponse) response;
        MenuPlanResponse menuPlanResponse = (MenuPlanResponse) jsonResponse.getObjectFromBody(MenuPlanResponse.class);
        // Both failure cases share one branch: a null parse passes null, and an error reply passes
        // the parsed object. The || short-circuit keeps .error from being read on null.
        if (menuPlanResponse == null || menuPlanResponse.error) {
            mListener.onMenuPlanFailure(menuPlanResponse);
        } else {
            mListener.onMenuPlan(menuPlanResponse);
        }
        mEventBus.unregister(this);
    }

    public void createMenuPlan(final int partyId, final long menuId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MenuPlanRequest request = new MenuPlanRequest();
                request.partyId = partyId;
                // The menu id is stored in the request's mbId field.
                request.mbId = menuId;

                PostAccessService service = new PostAccessService(mContext);
                Request menuPlanRequest = service.getRequest(Priority.URGENT, "/menuPlan", request, MenuPlanHandler.class);
                if (menuPlanRequest != null) {
                    mSageNetworking.handleRequest(menuPlanRequest);
                } else {
                    // Reached on the worker thread when no request could be built.
                    mListener.onMenuPlanFailure(null);
                }
            }
        }).start();
    }
}
