/*
 * Sends one request to "/allergenProfileAllergen" through PostAccessService and reports the
 * outcome to an AllergenProfileAllergenListener. The constructor registers the handler on the
 * shared ResponseEventBus, and onResponse unregisters it after handling a response, so each
 * instance serves a single call. The request is built and submitted on a new background thread. If
 * the request cannot be built, the listener is told on that thread.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.allergenprofileallergen.AllergenProfileAllergenRequest;
import com.ixtador.customerapp.network.networkmodel.allergenprofileallergen.AllergenProfileAllergenResponse;
import com.ixtador.customerapp.network.service.PostAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class AllergenProfileAllergenHandler implements ResponseEventListener {
    private Context mContext;
    private AllergenProfileAllergenListener mListener;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    public AllergenProfileAllergenHandler(Context context, AllergenProfileAllergenListener listener){
        mContext = context;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(mContext);
        mEventBus = ResponseEventBus.getInstance(mContext);
        // Registering in the constructor means the handler is listening before
        // allergenProfileAllergen submits anything.
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {
        // A null response, or a body that does not parse into AllergenProfileAllergenResponse, is
        // reported as a failure with a null argument.
        if(response == null){
            mListener.onAllergenProfileAllergenFailure(null);
            mEventBus.unregister(this);
            return;
        }
        // Assumes every non-null response is a JsonResponse; any other type would throw
        // ClassCastException here.
        AllergenProfileAllergenResponse allergenProfileAllergenResponse = (AllergenProfileAllergenResponse)((JsonResponse)response).getObjectFromBody(AllergenProfileAllergenResponse.class);
        if(allergenProfileAllergenResponse==null){
            mListener.onAllergenProfileAllergenFailure(null);
            mEventBus.unregister(this);
            return;
        }
        // A parsed response with its error flag set is passed to the failure callback so the
        // listener can read the server's error details.
        if(allergenProfileAllergenResponse.error){
            mListener.onAllergenProfileAllergenFailure(allergenProfileAllergenResponse);
        }else{
            mListener.onAllergenProfileAllergen(allergenProfileAllergenResponse);
        }
        // Each path through onResponse unregisters, so this handler reacts to one response at
        // most.
        mEventBus.unregister(this);
    }

    public void allergenProfileAllergen(final AllergenProfileAllergenRequest request){
        // Runs on a new thread so that building the request does not block the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PostAccessService service = new PostAccessService(mContext);
                Request req = service.getRequest(Priority.URGENT, "/allergenProfileAllergen", request, AllergenProfileAllergenHandler.class);
                if (req != null) {
                    mSageNetworking.handleRequest(req);
                } else {
                    // This failure callback runs on the background thread, not through the event
                    // bus.
                    mListener.onAllergenProfileAllergenFailure(null);
                }
            }
        }).start();
    }

    /**
     * Receives success with the parsed response, or failure with the error response or null.
     */
    public interface AllergenProfileAllergenListener {
        void onAllergenProfileAllergen(AllergenProfileAllergenResponse response);
        void onAllergenProfileAllergenFailure(AllergenProfileAllergenResponse response);
    }
}
