/*
 * Looks up schools by zip or name through the "/findschool" endpoint and reports the decoded
 * result to a listener. The constructor builds the form data and registers the instance on the
 * shared response bus. findSchool() builds and submits the request on a new thread. onResponse()
 * then decodes the reply, picks the success or failure callback and unregisters.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.findschool.FindSchoolRequest;
import com.ixtador.customerapp.network.networkmodel.findschool.FindSchoolResponse;
import com.ixtador.customerapp.network.service.GetService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.request.body.BodyFormData;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class FindSchoolForZipHandler implements ResponseEventListener {

    /**
     * Filled in the constructor and read by the worker thread; writes made before Thread.start()
     * are visible to the started thread.
     */
    private BodyFormData mBodyFormData = new BodyFormData();
    private Context mContext;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;
    private FindSchoolListener mListener;

    public interface FindSchoolListener {
        void onFindSchool(FindSchoolResponse schoolResponse);
        void onFindSchoolFailure(FindSchoolResponse schoolResponse);
    }

    public FindSchoolForZipHandler(Context context, FindSchoolRequest requestObject, FindSchoolListener listener) {
        // Zip takes precedence: with both set only zip is sent, and with neither set the form data
        // stays empty. requestObject must not be null.
        if(requestObject.zip != null) {
            mBodyFormData.put("zip", requestObject.zip);
        } else if(requestObject.name != null) {
            mBodyFormData.put("name", requestObject.name);
        }

        mContext = context;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(mContext);
        mEventBus = ResponseEventBus.getInstance(mContext);
        mEventBus.register(this);
    }

    public void findSchool() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetService getService = new GetService(mContext);
                Request request = getService.getRequest(Priority.URGENT, "/findschool", mBodyFormData, FindSchoolForZipHandler.class);
                // When no request could be built, the failure callback runs on this worker thread,
                // not on the caller's thread.
                if(request == null) {
                    mListener.onFindSchoolFailure(null);
                } else {
                    mSageNetworking.handleRequest(request);
                }
            }
        }).start();
    }

    @Override
    public void onResponse(Response response) {
        if(response == null) {
            mListener.onFindSchoolFailure(null);
            mEventBus.unregister(this);
            return;
        }
        // Any Response subtype other than JsonResponse throws ClassCastException here.
        JsonResponse jsonResponse = (JsonResponse) response;
        FindSchoolResponse schoolResponse = (FindSchoolResponse) jsonResponse.getObjectFromBody(FindSchoolResponse.class);
        if (schoolResponse == null) {
            mListener.onFindSchoolFailure(null);
            mEventBus.unregister(this);
            return;
        }
        // error true sends the decoded object to the failure callback so its details stay
        // readable; null reaches the failure callback only on the earlier exits.
        if(schoolResponse.error) {
            mListener.onFindSchoolFailure(schoolResponse);
        } else {
            mListener.onFindSchool(schoolResponse);
        }
        mEventBus.unregister(this);
    }
}
