/*
 * Gives the app's fragments shared alerts, toasts, a progress dialog and access to the host
 * activity's student and user controller. Each show and hide helper posts its work to the main
 * looper, so it can be called from any thread, such as an operation callback. The alert and toast
 * helpers drop the call when the fragment no longer has a context. The progress dialog is built
 * once in onCreate, and onStop dismisses any of the three dialogs still showing.
 */
package com.ixtador.customerapp.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.controller.UserController;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.activity.BaseActivity;
import com.ixtador.customerapp.ui.dialog.RecommendedItemDialog;
import com.ixtador.customerapp.ui.dialog.SimpleDialog;
import com.ixtador.customerapp.ui.typeface.TypefaceFactory;

/**
 * <h1>BaseFragment</h1>
 * <p>A base Fragment class</p>
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Built in onCreate; the null checks in the progress helpers cover calls made before that.
     */
    private Dialog mProgressDialog;
    /**
     * Holds only the latest alert; showAlert dismisses the previous one first, so at most one is
     * on screen.
     */
    private SimpleDialog mDialog;
    private RecommendedItemDialog mRecommendedItemDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProgressDialog = new Dialog(getContext());
        mProgressDialog.getWindow().setLayout(300, 300);
        mProgressDialog.setContentView(R.layout.progress_bar);
        // Cancelable, so the user can dismiss it with back; hideProgressBar and onStop also cancel
        // it.
        mProgressDialog.setCancelable(true);
        TextView progressText = (TextView)mProgressDialog.findViewById(R.id.progress_text);
        progressText.setTypeface(TypefaceFactory.getTypeface(getContext(), TypefaceFactory.TypefaceOption.LATO_REGULAR));
    }

    @Override
    public void onStop() {
        // Dismisses the dialogs so that none stays on screen once the fragment stops.
        super.onStop();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.unShowDialog();
        }
        if (mRecommendedItemDialog != null && mRecommendedItemDialog.isShowing()) {
            mRecommendedItemDialog.unShowDialog();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }

    /**
     * Shows an alert with dialogTitle for a title and dialogMessage for a message in the dialog window
     * @param dialogTitle The title of the window
     * @param dialogMessage The message of the dialog
     */
    public void showAlert (final String dialogTitle, final String dialogMessage) {
        // Posting means the alert appears only after the current main-thread message finishes,
        // even when this is called on the main thread.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.unShowDialog();
                }
                // The post may run after the fragment is detached; with no context no dialog can
                // be built, so the call is dropped.
                if (getContext() == null) {
                    return;
                }
                mDialog = new SimpleDialog(getContext(), dialogTitle, dialogMessage);
                mDialog.showDialog();
            }
        });
    }

    /**
     * Shows an error alert with message
     * @param message The error message
     */
    public void showErrorAlert (String message) {
        showAlert(
                "Error",
                message
        );
    }

    /**
     * Shows a RecommendedItemDialog for firstName and itemName, replacing any one already showing;
     * it follows the same threading and detached-fragment rules as showAlert.
     */
    public void showRecommendedItemAlert (final String firstName, final String itemName) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                if (mRecommendedItemDialog != null && mRecommendedItemDialog.isShowing()) {
                    mRecommendedItemDialog.unShowDialog();
                }
                if (getContext() == null) {
                    return;
                }
                mRecommendedItemDialog = new RecommendedItemDialog(getContext(), firstName, itemName);
                mRecommendedItemDialog.showDialog();
            }
        });
    }

    /**
     * Shows a Toast notification with message and Toast.LENGTH_<LENGTH>
     * @param message The message displayed in the Toast notification
     * @param length The length of the notification, either Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public void showToast (final String message, final int length) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null) {
                    return;
                }
                Toast.makeText(getContext(), message, length).show();
            }
        });
    }

    /**
     * Show a progress bar dialog
     */
    public void showProgressBar () {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                // The isShowing check makes repeat calls harmless, so two overlapping requests
                // show one dialog. Show and hide are posted to the same looper, so calls from one
                // thread run in the order they were made.
                if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        });
    }

    /**
     * Cancel the progress bar dialog currently being displayed
     */
    public void hideProgressBar () {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
            }
        });
    }

    public SageSharedPreferences getSharedPreferences() {
        // Looked up on each call rather than cached in a field.
        return SageSharedPreferences.getSharedPreferences(getContext());
    }

    /**
     * Returns null when the fragment is detached or its activity is not a BaseActivity, so callers
     * must handle null.
     */
    public Student getStudent () {
        Student student = null;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof BaseActivity) {
                BaseActivity ah = (BaseActivity)activity;
                student = ah.getStudent();
            }
        }
        return student;
    }

    /**
     * Writes the activity's student field directly, then calls refreshStudent so the activity can
     * react. It does nothing when the fragment is detached or the host is not a BaseActivity.
     */
    public void setStudent (Student student) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof BaseActivity) {
                BaseActivity ah = (BaseActivity)activity;
                ah.student = student;
                ah.refreshStudent();
            }
        }
    }

    /**
     * Returns null under the same conditions as getStudent.
     */
    public UserController getUserController () {
        UserController controller = null;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof BaseActivity) {
                BaseActivity ah = (BaseActivity)activity;
                controller = ah.getUserController();
            }
        }
        return controller;
    }

}
