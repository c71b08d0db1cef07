/*
 * Asks the /resendEmailVerification endpoint to resend a verification email and reports the result
 * to a listener. The constructor registers with the ResponseEventBus, resendEmailVerification
 * posts a freshly constructed ResendEmailVerificationRequest from a worker thread, and onResponse
 * maps the JSON body, calls one callback and unregisters.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.resendemailverification.ResendEmailVerificationRequest;
import com.ixtador.customerapp.network.networkmodel.resendemailverification.ResendEmailVerificationResponse;
import com.ixtador.customerapp.network.service.PostAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class ResendEmailVerificationHandler implements ResponseEventListener {

    private Context mContext;
    private ResponseEventBus mEventBus;
    private ResendEmailVerificationListener mListener;
    private SageNetworking mSageNetworking;

    /**
     * No request model is taken here, since resendEmailVerification builds its own.
     */
    public ResendEmailVerificationHandler(Context context, ResendEmailVerificationListener listener) {
        mContext = context;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(context);
        mEventBus = ResponseEventBus.getInstance(context);
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {
        // No response: the listener gets a failure with null.
        if (response == null) {
            mListener.onResendEmailVerificationFailure(null);
            mEventBus.unregister(this);
            return;
        }

        JsonResponse jsonResponse = (JsonResponse)response;
        ResendEmailVerificationResponse bodyResponse = (ResendEmailVerificationResponse)jsonResponse.getObjectFromBody(ResendEmailVerificationResponse.class);
        // A body not mappable to ResendEmailVerificationResponse gives the same null failure.
        if (bodyResponse == null) {
            mListener.onResendEmailVerificationFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // The body's error flag selects the callback; the body goes along either way.
        if (bodyResponse.error) {
            mListener.onResendEmailVerificationFailure(bodyResponse);
        } else {
            mListener.onResendEmailVerification(bodyResponse);
        }

        // All paths unregister, so the handler handles one response only.
        mEventBus.unregister(this);
    }

    /**
    * Resend an email verification
    */
    public void resendEmailVerification() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Request request = null;
                PostAccessService service = new PostAccessService(mContext);
                // A new request model is built on every call, with no fields set by the caller.
                request = service.getRequest(Priority.URGENT, "/resendEmailVerification", new ResendEmailVerificationRequest(), ResendEmailVerificationHandler.class);

                if (request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    // On this path the callback runs on the worker thread and no unregister
                    // happens.
                    mListener.onResendEmailVerificationFailure(null);
                }
            }
        });
        thread.start();
    }

    /**
     * The failure callback's argument is null when there was no response or the body could not be
     * read.
     */
    public interface ResendEmailVerificationListener {
        void onResendEmailVerification(ResendEmailVerificationResponse response);
        void onResendEmailVerificationFailure(ResendEmailVerificationResponse response);
    }
}
