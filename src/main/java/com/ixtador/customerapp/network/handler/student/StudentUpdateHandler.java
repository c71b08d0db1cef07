/*
 * Sends a student update for a given username and reports the parsed StudentResponse to a
 * StudentUpdateListener. The constructor registers the handler on the shared ResponseEventBus.
 * updateStudent builds a PUT request on a new thread and submits it. onResponse parses the reply,
 * picks the success or failure callback and unregisters. Construct the handler before calling
 * updateStudent so it is listening when the reply arrives.
 */
package com.ixtador.customerapp.network.handler.student;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.student.StudentResponse;
import com.ixtador.customerapp.network.networkmodel.student.StudentUpdateRequest;
import com.ixtador.customerapp.network.service.PutAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class StudentUpdateHandler implements ResponseEventListener {

    private Context mContext;
    private StudentUpdateListener mListener;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    /**
     * All outcomes unregister the handler, so one instance serves one reply. A null response or an
     * unparseable body gives onStudentUpdateFailure(null), and a parsed body with error true is
     * passed to the failure callback.
     */
    @Override
    public void onResponse(Response response) {

        // Check if response is not null
        if(response == null) {
            mListener.onStudentUpdateFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // Get response
        StudentResponse checkMenuLastUpdateResponse = (StudentResponse) ((JsonResponse)response).getObjectFromBody(StudentResponse.class);

        // Check if response parsed properly
        if(checkMenuLastUpdateResponse == null) {
            mListener.onStudentUpdateFailure(null);
            mEventBus.unregister(this);
            return;
        }

        // Fail if student update request fails
        if (checkMenuLastUpdateResponse.error)
            mListener.onStudentUpdateFailure(checkMenuLastUpdateResponse);
        else
            mListener.onStudentUpdate(checkMenuLastUpdateResponse);

        mEventBus.unregister(this);
    }

    public StudentUpdateHandler(Context context, StudentUpdateListener listener) {
        mContext = context;
        mListener = listener;
        mSageNetworking = SageNetworking.getInstance(context);
        mEventBus = ResponseEventBus.getInstance(context);
        mEventBus.register(this);
    }

    public void updateStudent(final String username, final StudentUpdateRequest request) {

        // The request is built on this worker thread, so a null request triggers the failure
        // callback on it. The update object is passed to the PUT service together with the path.
        new Thread(new Runnable() {
            @Override
            public void run() {

                PutAccessService putAccessService = new PutAccessService(mContext);
                // The username is appended directly to the path, so "jdoe" becomes /student/jdoe;
                // no path-variable list is used here.
                String urlPath = "/student/" + username;

                Request putRequest = putAccessService.getRequest(Priority.URGENT, urlPath, request, StudentUpdateHandler.class);
                // Handle Request
                if(putRequest != null) {
                    mSageNetworking.handleRequest(putRequest);
                }
                else
                    mListener.onStudentUpdateFailure(null);
            }
        }).start();

    }

    public interface StudentUpdateListener {
        public void onStudentUpdate(StudentResponse response);

        public void onStudentUpdateFailure(StudentResponse response);
    }

}
