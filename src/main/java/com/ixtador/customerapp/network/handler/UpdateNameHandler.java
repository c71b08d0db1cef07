/*
 * Sends a name change to the server and reports the outcome through UpdateNameListener. The
 * handler joins the shared response bus when it is built. updateName then builds an urgent POST
 * for "/updateName" on a background thread and passes it to the networking singleton. onResponse
 * turns the JSON body into an UpdateNameResponse, calls onUpdateName or onUpdateNameFailure
 * depending on its error flag, and removes the handler from the bus.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.updatename.UpdateNameRequest;
import com.ixtador.customerapp.network.networkmodel.updatename.UpdateNameResponse;
import com.ixtador.customerapp.network.service.PostAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class UpdateNameHandler implements ResponseEventListener {

    private Context mContext;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    private UpdateNameListener mListener;

    public interface UpdateNameListener {
        void onUpdateName(UpdateNameResponse updateNameResponse);

        void onUpdateNameFailure(UpdateNameResponse updateNameResponse);
    }

    public UpdateNameHandler(Context context, UpdateNameListener updateNameListener) {

        mContext = context;

        mListener = updateNameListener;

        mSageNetworking = SageNetworking.getInstance(context);

        mEventBus = ResponseEventBus.getInstance(context);
        // The handler must be registered before updateName queues a request, because the only
        // route from the reply back to the listener is onResponse.
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {

        // Each early return unregisters first, so a failed or empty response still ends the
        // handler's listening.
        if(response == null){
            mListener.onUpdateNameFailure(null);
            mEventBus.unregister(UpdateNameHandler.this);
            return;
        }

        JsonResponse jsonResponse = (JsonResponse) response;

        UpdateNameResponse updateNameResponse = (UpdateNameResponse) jsonResponse.getObjectFromBody(UpdateNameResponse.class);

        // getObjectFromBody returned nothing usable, so failure is reported with null instead of a
        // response object.
        if(updateNameResponse == null){
            mListener.onUpdateNameFailure(null);
            mEventBus.unregister(UpdateNameHandler.this);
            return;
        }

        // A body that parsed but has error set still counts as failure; the object is passed on so
        // the caller can inspect it.
        if(updateNameResponse.error){
            mListener.onUpdateNameFailure(updateNameResponse);
        }
        else{
            mListener.onUpdateName(updateNameResponse);
        }

        mEventBus.unregister(UpdateNameHandler.this);
    }

    /**
     * Request building runs on a new thread. If it yields null, onUpdateNameFailure(null) is
     * called from that thread.
     */
    public void updateName(UpdateNameRequest updateNameRequest){
        new Thread(new Runnable() {
            @Override
            public void run() {

                PostAccessService postAccessService = new PostAccessService(mContext);

                Request request = postAccessService.getRequest(
                        Priority.URGENT,
                        "/updateName",
                        updateNameRequest,
                        UpdateNameHandler.class);

                // The network call happens only when the service returned a request.
                if(request != null){
                    mSageNetworking.handleRequest(request);
                }
                else{
                    mListener.onUpdateNameFailure(null);
                }
            }
        }).start();
    }
}
