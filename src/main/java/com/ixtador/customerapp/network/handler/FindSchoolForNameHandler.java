/*
 * Looks up schools at "/findschool" by zip code or by name and reports the parsed
 * FindSchoolResponse to a FindSchoolListener. The constructor builds the form body from the
 * FindSchoolRequest and registers on the ResponseEventBus. findSchool sends that stored body
 * through GetAccessService on a background thread. onResponse gives one success or failure
 * callback and then unregisters.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.findschool.FindSchoolRequest;
import com.ixtador.customerapp.network.networkmodel.findschool.FindSchoolResponse;
import com.ixtador.customerapp.network.service.GetAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.request.body.BodyFormData;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class FindSchoolForNameHandler implements ResponseEventListener {
    public interface FindSchoolListener {
        public void onFindSchool(FindSchoolResponse response);
        public void onFindSchoolFailure(FindSchoolResponse response);
    }

    private Context mContext;
    private FindSchoolListener mListener;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;
    /**
     * Built once in the constructor and reused by each findSchool call, so changes to the request
     * after construction are not sent.
     */
    private BodyFormData mBodyFormData;

    public FindSchoolForNameHandler(Context context, FindSchoolRequest request, FindSchoolListener listener) {
        // The request must be non-null, since reading request.zip dereferences it.
        mBodyFormData = new BodyFormData();
        // Zip takes precedence: with zip "12345" and a name both set, only zip is sent. With both
        // null, the body stays empty.
        if (request.zip != null) {
            mBodyFormData.put("zip", request.zip);
        }
        else if (request.name != null) {
            mBodyFormData.put("name", request.name);
        }

        mContext = context;
        mListener = listener;

        mSageNetworking = SageNetworking.getInstance(context);

        mEventBus = ResponseEventBus.getInstance(context);
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {
        // No response means a failure with null; the handler unregisters and returns before any
        // cast.
        if (response == null) {
            mListener.onFindSchoolFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // Requires a JsonResponse; any other Response subtype throws ClassCastException here.
        JsonResponse jsonResponse = (JsonResponse)response;
        FindSchoolResponse findSchoolResponse = (FindSchoolResponse)jsonResponse.getObjectFromBody(FindSchoolResponse.class);
        // A body that did not parse into FindSchoolResponse is reported as a failure without
        // details.
        if (findSchoolResponse == null) {
            mListener.onFindSchoolFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // The error flag decides the callback, and the parsed response is handed over either way.
        if (findSchoolResponse.error) {
            mListener.onFindSchoolFailure(findSchoolResponse);
        }
        else {
            mListener.onFindSchool(findSchoolResponse);
        }
        mEventBus.unregister(this);
    }

    public void findSchool() {
        // The request is built and submitted on a new thread, so findSchool returns before
        // anything is sent.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GetAccessService getAccessService = new GetAccessService(mContext);
                Request findSchoolRequestJson = getAccessService.getRequest(
                        Priority.URGENT,
                        "/findschool",
                        mBodyFormData,
                        FindSchoolForNameHandler.class);
                if (findSchoolRequestJson != null) {
                    mSageNetworking.handleRequest(findSchoolRequestJson);
                }
                else {
                    // When GetAccessService returns no Request, the failure callback runs on this
                    // worker thread with null.
                    mListener.onFindSchoolFailure(null);
                }
            }
        });

        thread.start();
    }
}
