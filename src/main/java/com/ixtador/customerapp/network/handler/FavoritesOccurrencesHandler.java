/*
 * POSTs a FavoritesOccurrencesRequest to "/favoritesOccurrences" and passes the parsed
 * FavoritesOccurrencesResponse to a FavoritesOccurrencesListener. The handler registers on the
 * ResponseEventBus when it is built. getFavoritesOccurrences sends the request from a background
 * thread and returns at once. onResponse decides between the success and failure callbacks and
 * then unregisters.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.favoritesOccurrences.FavoritesOccurrencesRequest;
import com.ixtador.customerapp.network.networkmodel.favoritesOccurrences.FavoritesOccurrencesResponse;
import com.ixtador.customerapp.network.service.PostAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class FavoritesOccurrencesHandler implements ResponseEventListener {
    /**
     * Failure callbacks may get null, when there is no reply, the body could not be parsed, or no
     * request was built, or a parsed response whose error flag is set.
     */
    public interface FavoritesOccurrencesListener {
        public void onFavoritesOccurrences(FavoritesOccurrencesResponse favoritesOccurrencesResponse);
        public void onFavoritesOccurrencesFailure(FavoritesOccurrencesResponse favoritesOccurrencesResponse);
    }

    private Context mContext;
    private FavoritesOccurrencesListener mListener;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    public FavoritesOccurrencesHandler(Context context, FavoritesOccurrencesListener listener) {
        mContext = context;
        mListener = listener;

        mSageNetworking = SageNetworking.getInstance(context);

        mEventBus = ResponseEventBus.getInstance(mContext);
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {
        // The null check comes first so the cast and parsing below never see a missing response.
        if (response == null) {
            mListener.onFavoritesOccurrencesFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // Assumes a JsonResponse; another subtype throws ClassCastException at this cast.
        JsonResponse jsonResponse = (JsonResponse)response;
        FavoritesOccurrencesResponse favoritesOccurrencesResponse = (FavoritesOccurrencesResponse)jsonResponse.getObjectFromBody(FavoritesOccurrencesResponse.class);
        // Parsing gave nothing usable, so the failure is reported without a response object.
        if (favoritesOccurrencesResponse == null) {
            mListener.onFavoritesOccurrencesFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // The server's error flag selects the callback, and the parsed object is passed in both
        // cases.
        if (favoritesOccurrencesResponse.error) {
            mListener.onFavoritesOccurrencesFailure(favoritesOccurrencesResponse);
        }
        else {
            mListener.onFavoritesOccurrences(favoritesOccurrencesResponse);
        }
        // Unregistering after the callback means later bus events no longer reach this handler.
        mEventBus.unregister(this);
    }

    public void getFavoritesOccurrences(FavoritesOccurrencesRequest favoritesOccurrencesRequest) {
        // Copied to a final local because the anonymous Runnable can only capture final variables.
        final FavoritesOccurrencesRequest fFavoritesOccurrencesRequest = favoritesOccurrencesRequest;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                PostAccessService postAccessService = new PostAccessService(mContext);
                Request favoritesOccurrencesRequestJson = postAccessService.getRequest(
                                                                  Priority.URGENT,
                                                                  "/favoritesOccurrences",
                                                                  fFavoritesOccurrencesRequest,
                                                                  FavoritesOccurrencesHandler.class);
                if (favoritesOccurrencesRequestJson != null) {
                    mSageNetworking.handleRequest(favoritesOccurrencesRequestJson);
                }
                else {
                    // Reached when PostAccessService returns null instead of a Request; the
                    // listener is invoked on this worker thread.
                    mListener.onFavoritesOccurrencesFailure(null);
                }
            }
        });

        thread.start();
    }
}
