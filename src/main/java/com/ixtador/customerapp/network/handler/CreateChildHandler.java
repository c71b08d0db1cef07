/*
 * Registers a child account by posting the CreateChildRequest given at construction to "/register"
 * through PostAccessService, then reports the result to a CreateChildListener. The handler
 * registers on the shared ResponseEventBus when it is built and unregisters after onResponse
 * handles a response, so each instance serves one call to createChild. The request is submitted on
 * a new background thread.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.createchild.CreateChildRequest;
import com.ixtador.customerapp.network.networkmodel.createchild.CreateChildResponse;
import com.ixtador.customerapp.network.service.PostAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class CreateChildHandler implements ResponseEventListener {
    private Context mContext;
    private CreateChildRequest mRequest;
    private CreateChildListener mListener;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    public CreateChildHandler(Context context, CreateChildRequest request, CreateChildListener listener){
        mContext = context;
        // The request body is fixed at construction, and createChild sends this same object.
        mRequest = request;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(mContext);
        mEventBus = ResponseEventBus.getInstance(mContext);
        // Registration precedes any call to createChild, so the response can reach onResponse.
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {
        // A null response, or a body that does not parse into CreateChildResponse, is a failure
        // with a null argument.
        if(response==null){
            mListener.onCreateChildFailure(null);
            mEventBus.unregister(this);
            return;
        }
        // Assumes a non-null response is a JsonResponse; any other type would throw
        // ClassCastException.
        CreateChildResponse createChildResponse = (CreateChildResponse)((JsonResponse)response).getObjectFromBody(CreateChildResponse.class);
        if(createChildResponse==null){
            mListener.onCreateChildFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // The error flag chooses the failure callback, which still receives the parsed response.
        if(createChildResponse.error){
            mListener.onCreateChildFailure(createChildResponse);
        }else{
            mListener.onCreateChild(createChildResponse);
        }
        // Unregisters on every path, ending this handler's use.
        mEventBus.unregister(this);
    }

    public void createChild(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                PostAccessService service = new PostAccessService(mContext);
                Request request = service.getRequest(Priority.URGENT, "/register", mRequest, CreateChildHandler.class);
                if (request != null) {
                    mSageNetworking.handleRequest(request);
                } else {
                    // A failure from a request that could not be built is reported on the
                    // background thread.
                    mListener.onCreateChildFailure(null);
                }
            }
        }).start();
    }

    public interface CreateChildListener {
        void onCreateChild(CreateChildResponse response);
        void onCreateChildFailure(CreateChildResponse response);
    }
}
