/*
 * Sends one request to "/allergenProfile" through PostAccessService and passes the result to an
 * AllergenProfileListener. The handler registers on the shared ResponseEventBus when it is built
 * and unregisters in onResponse, so each instance handles a single call. The request is built and
 * handed to SageNetworking on a new background thread.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.allergenprofile.AllergenProfileRequest;
import com.ixtador.customerapp.network.networkmodel.allergenprofile.AllergenProfileResponse;
import com.ixtador.customerapp.network.service.PostAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class AllergenProfileHandler implements ResponseEventListener {
    private Context mContext;
    private AllergenProfileListener mListener;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    public AllergenProfileHandler(Context context, AllergenProfileListener listener){
        mContext = context;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(mContext);
        mEventBus = ResponseEventBus.getInstance(mContext);
        // Registration happens before allergenProfile can submit, so the response is not missed.
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {
        // A missing response, or one whose body does not parse, is reported as a failure with a
        // null argument.
        if(response == null){
            mListener.onAllergenProfileFailure(null);
            mEventBus.unregister(this);
            return;
        }
        // Assumes any non-null response is a JsonResponse; any other type would throw
        // ClassCastException.
        AllergenProfileResponse allergenProfileResponse = (AllergenProfileResponse)((JsonResponse)response).getObjectFromBody(AllergenProfileResponse.class);
        if(allergenProfileResponse==null){
            mListener.onAllergenProfileFailure(null);
            mEventBus.unregister(this);
            return;
        }
        // The server's error flag decides between the failure and success callbacks, and both
        // receive the parsed response.
        if(allergenProfileResponse.error){
            mListener.onAllergenProfileFailure(allergenProfileResponse);
        }else{
            mListener.onAllergenProfile(allergenProfileResponse);
        }
        // Unregisters on every path, so a second response would not reach this instance.
        mEventBus.unregister(this);
    }

    public void allergenProfile(final AllergenProfileRequest request){
        // The request is built and submitted on a new thread, away from the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PostAccessService service = new PostAccessService(mContext);
                Request req = service.getRequest(Priority.URGENT, "/allergenProfile", request, AllergenProfileHandler.class);
                if (req != null) {
                    mSageNetworking.handleRequest(req);
                } else {
                    // If no request could be built, the listener is told on this background thread
                    // rather than through the event bus.
                    mListener.onAllergenProfileFailure(null);
                }
            }
        }).start();
    }

    public interface AllergenProfileListener {
        void onAllergenProfile(AllergenProfileResponse response);
        void onAllergenProfileFailure(AllergenProfileResponse response);
    }
}
