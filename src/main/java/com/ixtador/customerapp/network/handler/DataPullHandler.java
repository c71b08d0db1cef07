/*
 * Fetches data from "/dataPull" through GetAccessService and reports a parsed DataPullResponse to
 * a DataPullListener. The handler registers on the ResponseEventBus when it is built. dataPull
 * submits a request with an empty form body from a new thread. onResponse turns the reply into one
 * success or failure callback and then unregisters from the bus.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.datapull.DataPullRequest;
import com.ixtador.customerapp.network.networkmodel.datapull.DataPullResponse;
import com.ixtador.customerapp.network.service.GetAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.request.body.BodyFormData;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class DataPullHandler implements ResponseEventListener {
    public interface DataPullListener {
        public void onDataPull(DataPullResponse response);
        public void onDataPullFailure(DataPullResponse response);
    }

    private Context mContext;
    private DataPullListener mListener;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    public DataPullHandler(Context context, DataPullListener listener) {
        mContext = context;
        mListener = listener;

        mSageNetworking = SageNetworking.getInstance(context);

        mEventBus = ResponseEventBus.getInstance(mContext);
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {
        // A null response is reported as a failure with null before any cast or parsing is tried.
        if (response == null) {
            mListener.onDataPullFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // This cast requires the reply to be a JsonResponse, or it throws ClassCastException.
        JsonResponse jsonResponse = (JsonResponse)response;
        DataPullResponse dataPullResponse = (DataPullResponse)jsonResponse.getObjectFromBody(DataPullResponse.class);
        // A body that cannot be mapped to DataPullResponse gives null, which listeners see as a
        // failure without details.
        if (dataPullResponse == null) {
            mListener.onDataPullFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // The error flag chooses the callback; on failure the listener still receives the parsed
        // object.
        if (dataPullResponse.error) {
            mListener.onDataPullFailure(dataPullResponse);
        }
        else {
            mListener.onDataPull(dataPullResponse);
        }
        mEventBus.unregister(this);
    }

    public void dataPull(DataPullRequest dataPullRequest) {
        // The request is built on a separate thread and dataPull returns at once; the result
        // arrives later through onResponse.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Request dataPullRequestJson = null;

                // An empty BodyFormData, so the request carries no form fields.
                BodyFormData bodyFormData = new BodyFormData();

                GetAccessService getAccessService = new GetAccessService(mContext);
                dataPullRequestJson = getAccessService.getRequest(Priority.URGENT,
                                                                  "/dataPull",
                                                                  bodyFormData,
                                                                  DataPullHandler.class);
                if (dataPullRequestJson != null) {
                    mSageNetworking.handleRequest(dataPullRequestJson);
                }
                else {
                    // Reached on the worker thread when the service returns no Request; the
                    // listener is called from that thread.
                    mListener.onDataPullFailure(null);
                }
            }
        });

        thread.start();
    }
}
