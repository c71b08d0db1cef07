/*
 * Asks the server to verify the current user's email and reports the outcome to a listener. The
 * handler registers on the shared response bus when it is built. verifyEmail, which takes no
 * arguments, builds an urgent GET for "/verifyEmail" on a new thread and passes it to the
 * networking singleton. onResponse parses the body into a VerifyEmailResponse, picks the callback
 * from its error flag, and unregisters the handler.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.verifyemail.VerifyEmailResponse;
import com.ixtador.customerapp.network.service.GetAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.request.body.BodyFormData;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class VerifyEmailHandler implements ResponseEventListener {

    private Context mContext;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    private VerifyEmailListener mListener;

    public interface VerifyEmailListener {
        void onVerifyEmail(VerifyEmailResponse verifyEmailResponse);

        void onVerifyEmailFailure(VerifyEmailResponse verifyEmailResponse);
    }

    public VerifyEmailHandler(Context context, VerifyEmailListener verifyEmailListener) {

        mContext = context;

        mListener = verifyEmailListener;

        mSageNetworking = SageNetworking.getInstance(context);

        mEventBus = ResponseEventBus.getInstance(context);
        // Registration must come before verifyEmail, because the reply reaches the listener only
        // through onResponse.
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {

        // A null response leads to failure with a null argument and unregistering before the early
        // return.
        if (response == null) {
            mListener.onVerifyEmailFailure(null);
            mEventBus.unregister(VerifyEmailHandler.this);
            return;
        }

        JsonResponse jsonResponse = (JsonResponse) response;

        VerifyEmailResponse verifyEmailResponse = (VerifyEmailResponse) jsonResponse.getObjectFromBody(VerifyEmailResponse.class);

        // A body that does not parse also gives a null failure, so the failure callback must
        // handle null.
        if (verifyEmailResponse == null) {
            mListener.onVerifyEmailFailure(null);
            mEventBus.unregister(VerifyEmailHandler.this);
            return;
        }

        // A parsed response with error set is sent to onVerifyEmailFailure with its contents.
        // Otherwise onVerifyEmail gets it.
        if (verifyEmailResponse.error) {
            mListener.onVerifyEmailFailure(verifyEmailResponse);
        } else {
            mListener.onVerifyEmail(verifyEmailResponse);
        }

        mEventBus.unregister(VerifyEmailHandler.this);

    }

    /**
     * The caller supplies no input. The request is built and queued on a new thread, and the call
     * returns immediately.
     */
    public void verifyEmail() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetAccessService getAccessService = new GetAccessService(mContext);
                // An empty BodyFormData is passed because this getRequest form takes one, but no
                // fields are added to it.
                BodyFormData bodyFormData = new BodyFormData();

                Request request = getAccessService.getRequest(Priority.URGENT, "/verifyEmail", bodyFormData, VerifyEmailHandler.class);

                // A null request means nothing is sent, and onVerifyEmailFailure(null) is called
                // from this worker thread.
                if(request != null){
                    mSageNetworking.handleRequest(request);
                }
                else{
                    mListener.onVerifyEmailFailure(null);
                }
            }
        }).start();
    }
}
