/*
 * Connects the access-request popup to the call that answers it. showPopup builds and centers a
 * PopupChildAccessRequest with this controller as its listener. The user's choice arrives in
 * onChildAccessRequestResult, which sends a grant or deny through a new CreateExisting, again with
 * this controller as listener. On success the stored request is deleted and the popup is hidden,
 * so the popup stays open until that callback arrives.
 */
package com.ixtador.customerapp.ui.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.ixtador.customerapp.controller.createchild.CreateExisting;
import com.ixtador.customerapp.datamodel.StudentAccountAccessRequest;
import com.ixtador.customerapp.network.networkmodel.requestexistingstudent.RequestExistingStudentResponse;

public class PopupChildAccessRequestController implements PopupChildAccessRequest.ChildAccessRequestResultListener, CreateExisting.RequestExistingStudentListener {

    private Activity mActivity;
    private StudentAccountAccessRequest mSAAR;

    private PopupChildAccessRequest mPopup;

    public PopupChildAccessRequestController(Activity activity,StudentAccountAccessRequest saar) {
        mActivity = activity;
        mSAAR = saar;
    }

    ///////////////////////////////////////////////////////////////////////////
    // ChildAccessRequestResultListener
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onChildAccessRequestResult(boolean result) {
        // A new CreateExisting is made for each click, so pressing again before the reply arrives
        // sends another call.
        CreateExisting createExisting = new CreateExisting(mActivity, this, null);
        if (result) {
            createExisting.grantExistingStudent(mSAAR);
        } else {
            createExisting.denyExistingStudent(mSAAR);
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // RequestExistingStudentListener
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onRequestExistingStudent(StudentAccountAccessRequest studentAccountAccessRequest) {
        /**
         * Whether access was granted or denied, the stored request
         * is no longer needed
         */
        mSAAR.delete();
        // The reply callback may arrive off the main thread, and popup windows must be dismissed
        // on it, so the hide is posted there.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hidePopup();
            }
        });
    }

    @Override
    public void onRequestExistingStudentFailure(RequestExistingStudentResponse requestExistingStudentResponse) {

    }

    public void showPopup(View anchor) {

        // Dismiss popup, if any
        if (mPopup != null) {
            // Closing the previous popup before replacing mPopup keeps at most one popup per
            // controller.
            mPopup.dismiss();
        }

        // Create and show popup
        mPopup = PopupChildAccessRequest.newInstance(
                mActivity,
                mSAAR,
                this
        );

        mPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void hidePopup() {
        // Skips the dismiss when no popup was ever created or it is already closed.
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }


}
