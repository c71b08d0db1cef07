/*
 * Sends one student-school record to the server and reports the parsed result to a listener. The
 * record and the listener are fixed at construction, where the handler also registers itself on
 * the shared response bus. saveStudentSchool builds an urgent POST for "/studentschool" on a new
 * thread and gives it to the networking singleton. When onResponse is called, the body is parsed
 * into a StudentSchoolResponse, sent to the success or failure callback according to its error
 * flag, and the handler then unregisters itself.
 */
package com.ixtador.customerapp.network.handler;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.studentschool.StudentSchoolRequest;
import com.ixtador.customerapp.network.networkmodel.studentschool.StudentSchoolResponse;
import com.ixtador.customerapp.network.service.PostAccessService;
import com.ixtador.sagenetworking.SageNetworking;
import com.ixtador.sagenetworking.request.Priority;
import com.ixtador.sagenetworking.request.Request;
import com.ixtador.sagenetworking.response.JsonResponse;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;

public class StudentSchoolHandler implements ResponseEventListener {

    private Context mContext;
    private SageNetworking mSageNetworking;
    private ResponseEventBus mEventBus;

    private StudentSchoolListener mListener;
    /**
     * Payload for every saveStudentSchool call; it is set only by the constructor.
     */
    private StudentSchoolRequest mRequest;

    public interface StudentSchoolListener {
        void onStudentSchoolSuccess(StudentSchoolResponse studentSchoolResponse);

        void onStudentSchoolFailure(StudentSchoolResponse studentSchoolResponse);
    }

    public StudentSchoolHandler(Context context, StudentSchoolRequest studentSchoolRequest,
                                StudentSchoolListener studentSchoolListener) {

        mContext = context;
        mRequest = studentSchoolRequest;

        mListener = studentSchoolListener;

        mSageNetworking = SageNetworking.getInstance(context);

        mEventBus = ResponseEventBus.getInstance(context);
        // Registration happens before saveStudentSchool can queue anything, so the handler is
        // already listening when a reply can arrive; only onResponse undoes it.
        mEventBus.register(this);
    }

    @Override
    public void onResponse(Response response) {

        // A missing response is reported as failure with a null argument, so listeners must accept
        // null.
        if(response == null){
            mListener.onStudentSchoolFailure(null);
            mEventBus.unregister(StudentSchoolHandler.this);
            return;
        }

        JsonResponse jsonResponse = (JsonResponse) response;

        StudentSchoolResponse studentSchoolResponse = (StudentSchoolResponse) jsonResponse.getObjectFromBody(StudentSchoolResponse.class);

        // Null here means the body could not be turned into a StudentSchoolResponse; the listener
        // gets null rather than a partial object, and the handler still unregisters.
        if(studentSchoolResponse == null){
            mListener.onStudentSchoolFailure(null);
            mEventBus.unregister(StudentSchoolHandler.this);
            return;
        }

        // A parsed body with error set goes to the failure callback with the object itself, so the
        // caller can read what the server sent back.
        if(studentSchoolResponse.error){
            mListener.onStudentSchoolFailure(studentSchoolResponse);
        }
        else{
            mListener.onStudentSchoolSuccess(studentSchoolResponse);
        }

        mEventBus.unregister(StudentSchoolHandler.this);
    }

    public void saveStudentSchool(){
        // Returns at once. If no request can be built, onStudentSchoolFailure(null) runs on this
        // worker thread, not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                PostAccessService postAccessService = new PostAccessService(mContext);

                Request request = postAccessService.getRequest(
                        Priority.URGENT,
                        "/studentschool",
                        mRequest,
                        StudentSchoolHandler.class);

                // A null request means the service could not build one, and no network call is
                // made.
                if(request != null){
                    mSageNetworking.handleRequest(request);
                }
                else{
                    mListener.onStudentSchoolFailure(null);
                }
            }
        }).start();
    }

}
