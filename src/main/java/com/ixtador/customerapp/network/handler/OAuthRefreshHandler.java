/*
 * Sends a stored OAuthRefreshRequest to the "/login" path through PostService and reports the
 * parsed reply through OAuthRefreshListener. The constructor keeps the request and registers the
 * handler on the shared ResponseEventBus. OAuthRefresh() submits the request from a new thread.
 * onResponse() parses the JSON body, calls one callback and unregisters the handler, so each
 * instance covers one refresh attempt.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.oauthrefresh.OAuthRefreshRequest;
import com.ixtador.customerapp.network.networkmodel.oauthrefresh.OAuthRefreshResponse;
import com.ixtador.customerapp.network.service.PostService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class OAuthRefreshHandler implements ResponseEventListener {

    /**
     * The failure callback gets null when no response could be parsed or built, and the parsed
     * object when its error flag is set.
     */
    public interface OAuthRefreshListener {
        void onOAuthRefresh(OAuthRefreshResponse response);
        void onOAuthRefreshFailure(OAuthRefreshResponse response);
    }

    private Context mContext;
    /**
     * The refresh request is supplied at construction and sent unchanged by OAuthRefresh().
     */
    private OAuthRefreshRequest mRequest;
    private OAuthRefreshListener mListener;

    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    public OAuthRefreshHandler(Context context, OAuthRefreshRequest request, OAuthRefreshListener listener) {

        mContext = context;
        mRequest = request;
        mListener = listener;

        mSageNetworking = SageNetworking.getInstance(context);

        mEventBus = ResponseEventBus.getInstance(context);
        // Registration precedes submission, so the reply cannot arrive before the handler is
        // listening.
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {

        if(response == null) {
            mListener.onOAuthRefreshFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // This cast throws if the delivered Response is not JSON.
        JsonResponse jsonResponse = (JsonResponse) response;

        OAuthRefreshResponse OAuthRefreshResponse = jsonResponse.getObjectFromBody(OAuthRefreshResponse.class);

        if(OAuthRefreshResponse == null) {
            mListener.onOAuthRefreshFailure(null);
            mEventBus.unregister(this);
            return;
        }

        if(OAuthRefreshResponse.error) {
            mListener.onOAuthRefreshFailure(OAuthRefreshResponse);
        } else {
            mListener.onOAuthRefresh(OAuthRefreshResponse);
        }
        mEventBus.unregister(this);
    }

    public void OAuthRefresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This uses PostService, unlike the other handlers, which use PostAuthService or
                // PostAccessService.
                PostService service = new PostService(mContext);

                Request request = service.getRequest(Priority.URGENT, "/login", mRequest, OAuthRefreshHandler.class);
                if (request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    // The handler unregisters before notifying the listener, because no response
                    // will follow, and the callback runs on this worker thread.
                    mEventBus.unregister(OAuthRefreshHandler.this);
                    mListener.onOAuthRefreshFailure(null);
                }
            }
        }).start();
    }
}
