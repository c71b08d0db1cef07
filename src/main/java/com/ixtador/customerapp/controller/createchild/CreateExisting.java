/*
 * Wraps two server operations for a parent linking to an existing student account: sending,
 * granting or denying an access request, and checking whether a username is valid. Each operation
 * is created on first use with this object attached as its observer. Results come back through
 * update, which routes them by response type to the matching listener. Grant and deny remember the
 * request object so the success callback can hand it back.
 */
package com.ixtador.customerapp.controller.createchild;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtador.customerapp.datamodel.StudentAccountAccessRequest;
import com.ixtador.customerapp.network.networkmodel.requestexistingstudent.RequestExistingStudentResponse;
import com.ixtador.customerapp.network.networkmodel.validateusername.ValidateUsernameResponse;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.operations.RequestExistingStudentOperation;
import com.ixtador.customerapp.operations.ValidateUsernameOperation;

public class CreateExisting implements OperationObserver {

    public interface RequestExistingStudentListener {
        void onRequestExistingStudent(StudentAccountAccessRequest request);
        void onRequestExistingStudentFailure(RequestExistingStudentResponse response);
    }

    public interface ValidateUsernameListener {
        void onValidateUsername(boolean validUsername);
        void onValidateUsernameFailure(ValidateUsernameResponse response);
    }

    private Context mContext;
    private RequestExistingStudentOperation mRESOperation;
    private RequestExistingStudentListener mRESListener;
    private ValidateUsernameOperation mVUOperation;
    private ValidateUsernameListener mVUListener;
    /**
     * Set only by grant and deny. On success, update passes it to onRequestExistingStudent, so
     * after a plain request the callback gets whatever grant or deny last stored, or null if
     * neither has run.
     */
    private StudentAccountAccessRequest mSAARTmp;

    public CreateExisting(Context context, RequestExistingStudentListener REListener, ValidateUsernameListener VUListener) {
        // Stores the application context, which the operations created later receive instead of
        // the caller's context.
        mContext = context.getApplicationContext();
        mRESListener = REListener;
        mVUListener = VUListener;
    }

    @Override
    public void update(Object obj) {
        // A null result is ignored, so neither listener is called for it.
        if(obj == null) {
            return;
        }

        if(obj instanceof RequestExistingStudentResponse) {
            RequestExistingStudentResponse response = (RequestExistingStudentResponse)obj;
            // On error the listener gets the full response; on success it gets only the stored
            // request, not the response.
            if(response.error) {
                mRESListener.onRequestExistingStudentFailure(response);
            }
            else {
                mRESListener.onRequestExistingStudent(mSAARTmp);
            }
        }

        if(obj instanceof ValidateUsernameResponse) {
            ValidateUsernameResponse response = (ValidateUsernameResponse)obj;
            if(response.error) {
                mVUListener.onValidateUsernameFailure(response);
            }
            else {
                // A response without an error still reports the username's validity as a boolean,
                // which can be false.
                mVUListener.onValidateUsername(response.usernameValid);
            }
        }
    }

    public void requestExistingStudent(String requestForStudentUsername) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("customer_app_prefs", Context.MODE_PRIVATE);
        // The requesting parent is the logged-in user read from preferences; if the key is absent
        // this falls back to an empty string.
        String requestByParentUsername = sharedPreferences.getString("user_username", "");
        resOperation("request", requestForStudentUsername, requestByParentUsername);
    }

    public void grantExistingStudent(StudentAccountAccessRequest accountAccessRequest) {
        mSAARTmp = accountAccessRequest;
        // Runs the same operation as a request, with a different action word and with both
        // usernames taken from the stored request.
        resOperation("grant", accountAccessRequest.getRequestedStudentUsername(), accountAccessRequest.getRequesterParentUsername());
    }

    public void denyExistingStudent(StudentAccountAccessRequest accountAccessRequest) {
        mSAARTmp = accountAccessRequest;
        resOperation("deny", accountAccessRequest.getRequestedStudentUsername(), accountAccessRequest.getRequesterParentUsername());
    }

    public void validateUsername(String requestForStudentUsername) {
        if(mVUOperation == null) {
            mVUOperation = new ValidateUsernameOperation(mContext);
            mVUOperation.attach(this);
        }

        mVUOperation.validateUsername(requestForStudentUsername);
    }

    /**
     * All three actions share one operation instance, attached only once so this observer is not
     * registered twice.
     */
    private void resOperation(String action, String requestForStudentUsername, String requestByParentUsername) {
        if(mRESOperation == null) {
            mRESOperation = new RequestExistingStudentOperation(mContext);
            mRESOperation.attach(this);
        }

        mRESOperation.requestExistingStudent(action, requestForStudentUsername, requestByParentUsername);
    }

}
