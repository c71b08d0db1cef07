/*
 * Requests featured item occurrences by POSTing a FeaturedItemOccurrencesRequest to
 * "/featuredItemOccurrences" and reports the parsed FeaturedItemOccurrencesResponse to a
 * FeaturedItemOccurrencesListener. The constructor registers on the ResponseEventBus.
 * getFeaturedItemOccurrences builds and submits the request on a new thread. onResponse delivers
 * one callback and then unregisters the handler.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.featuredItemOccurrences.FeaturedItemOccurrencesRequest;
import com.ixtador.customerapp.network.networkmodel.featuredItemOccurrences.FeaturedItemOccurrencesResponse;
import com.ixtador.customerapp.network.service.PostAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class FeaturedItemOccurrencesHandler implements ResponseEventListener {
    public interface FeaturedItemOccurrencesListener {
        public void onFeaturedItemOccurrences(FeaturedItemOccurrencesResponse featuredItemOccurrencesResponse);
        public void onFeaturedItemOccurrencesFailure(FeaturedItemOccurrencesResponse featuredItemOccurrencesResponse);
    }

    private Context mContext;
    private FeaturedItemOccurrencesListener mListener;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    /**
     * Context and listener are stored before registering, so onResponse can use them as soon as
     * the bus delivers a reply.
     */
    public FeaturedItemOccurrencesHandler(Context context, FeaturedItemOccurrencesListener listener) {
        mContext = context;
        mListener = listener;

        mSageNetworking = SageNetworking.getInstance(context);

        mEventBus = ResponseEventBus.getInstance(mContext);
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {
        // A null reply is a failure with null; the handler unregisters and returns before touching
        // the response.
        if (response == null) {
            mListener.onFeaturedItemOccurrencesFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // This cast assumes the bus delivers a JsonResponse and throws ClassCastException for any
        // other Response type.
        JsonResponse jsonResponse = (JsonResponse)response;
        FeaturedItemOccurrencesResponse featuredItemOccurrencesResponse = (FeaturedItemOccurrencesResponse)jsonResponse.getObjectFromBody(FeaturedItemOccurrencesResponse.class);
        // Null means the body did not parse into FeaturedItemOccurrencesResponse; the listener
        // learns only that the call failed.
        if (featuredItemOccurrencesResponse == null) {
            mListener.onFeaturedItemOccurrencesFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // When the error flag is set, the parsed response reaches the failure callback so the
        // listener can read the server's reply.
        if (featuredItemOccurrencesResponse.error) {
            mListener.onFeaturedItemOccurrencesFailure(featuredItemOccurrencesResponse);
        }
        else {
            mListener.onFeaturedItemOccurrences(featuredItemOccurrencesResponse);
        }
        // Done after either callback so this handler reacts to only one reply.
        mEventBus.unregister(this);
    }

    public void getFeaturedItemOccurrences(FeaturedItemOccurrencesRequest featuredItemOccurrencesRequest) {
        // Final copy for capture inside the anonymous Runnable.
        final FeaturedItemOccurrencesRequest fFeaturedItemOccurrencesRequest = featuredItemOccurrencesRequest;

        // The service call runs off the caller's thread; the method returns before the request is
        // built or sent.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                PostAccessService postAccessService = new PostAccessService(mContext);
                Request featuredItemOccurrencesRequestJson = postAccessService.getRequest(
                                                                     Priority.URGENT,
                                                                     "/featuredItemOccurrences",
                                                                     fFeaturedItemOccurrencesRequest,
                                                                     FeaturedItemOccurrencesHandler.class);
                if (featuredItemOccurrencesRequestJson != null) {
                    mSageNetworking.handleRequest(featuredItemOccurrencesRequestJson);
                }
                else {
                    // No Request was built, so the failure is reported immediately, from this
                    // worker thread, with null.
                    mListener.onFeaturedItemOccurrencesFailure(null);
                }
            }
        });

        thread.start();
    }
}
