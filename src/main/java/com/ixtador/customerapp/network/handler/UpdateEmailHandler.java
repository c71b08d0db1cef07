/*
 * Submits an email change and reports the server's answer to a listener. The constructor registers
 * the handler on the shared response bus. updateEmail builds an urgent POST for "/updateEmail"
 * from the caller's request on a new thread and gives it to the networking singleton. onResponse
 * parses the reply into an UpdateEmailResponse, chooses the success or failure callback from its
 * error flag, and unregisters the handler.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.updateemail.UpdateEmailRequest;
import com.ixtador.customerapp.network.networkmodel.updateemail.UpdateEmailResponse;
import com.ixtador.customerapp.network.service.PostAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class UpdateEmailHandler implements ResponseEventListener {

    private Context mContext;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    private UpdateEmailListener mListener;

    public interface UpdateEmailListener {
        void onUpdateEmail(UpdateEmailResponse updateEmailResponse);

        void onUpdateEmailFailure(UpdateEmailResponse updateEmailResponse);
    }

    public UpdateEmailHandler(Context context, UpdateEmailListener updateEmailListener) {

        mContext = context;

        mListener = updateEmailListener;

        mSageNetworking = SageNetworking.getInstance(context);

        mEventBus = ResponseEventBus.getInstance(context);
        // Registering in the constructor puts the handler on the bus before any updateEmail call
        // can produce a reply.
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {

        // A null response and a body that does not parse both report failure with null and
        // unregister, so the failure callback must handle a null argument.
        if(response == null){
            mListener.onUpdateEmailFailure(null);
            mEventBus.unregister(UpdateEmailHandler.this);
            return;
        }

        JsonResponse jsonResponse = (JsonResponse) response;

        UpdateEmailResponse updateEmailResponse = (UpdateEmailResponse) jsonResponse.getObjectFromBody(UpdateEmailResponse.class);

        if(updateEmailResponse == null){
            mListener.onUpdateEmailFailure(null);
            mEventBus.unregister(UpdateEmailHandler.this);
            return;
        }

        // When error is true the parsed response goes to onUpdateEmailFailure, and when it is
        // false it goes to onUpdateEmail; both paths reach the single unregister below.
        if(updateEmailResponse.error){
            mListener.onUpdateEmailFailure(updateEmailResponse);
        }
        else{
            mListener.onUpdateEmail(updateEmailResponse);
        }

        mEventBus.unregister(UpdateEmailHandler.this);

    }

    /**
     * The result comes back later through the listener: from onResponse once a reply arrives, or
     * from the worker thread if no request could be built.
     */
    public void updateEmail(UpdateEmailRequest updateEmailRequest){
        new Thread(new Runnable() {
            @Override
            public void run() {

                PostAccessService postAccessService = new PostAccessService(mContext);

                Request request = postAccessService.getRequest(
                        Priority.URGENT,
                        "/updateEmail",
                        updateEmailRequest,
                        UpdateEmailHandler.class);

                // Only a non-null request reaches the networking singleton. A null one is reported
                // at once as onUpdateEmailFailure(null).
                if(request != null){
                    mSageNetworking.handleRequest(request);
                }
                else{
                    mListener.onUpdateEmailFailure(null);
                }
            }
        }).start();
    }

}
