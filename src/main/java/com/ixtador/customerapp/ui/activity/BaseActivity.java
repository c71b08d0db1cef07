/*
 * Shared plumbing for the app's screens. onCreate loads the active student and builds one progress
 * dialog. The show helpers post to the main looper, so they can be called from worker threads, and
 * each replaces any dialog of its own kind that is still showing. onStop closes whatever is open.
 * The start helpers pick on-boarding, the parent home or the student home from the shared
 * preferences and the user controller, and can clear the task.
 */
package com.ixtador.customerapp.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.controller.UserController;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.dialog.RecommendedItemDialog;
import com.ixtador.customerapp.ui.dialog.SimpleDialog;
import com.ixtador.customerapp.ui.typeface.TypefaceFactory;

/**
 * <h1>BaseActivity</h1>
 * <p>The base of every screen: the signed-in user's controller, the active student, alerts,
 * toasts and the progress dialog.</p>
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set by refreshStudent. It is null when there is no active student, and for a parent
     * startHomeActivity reads that null as no child selected.
     */
    public Student student;

    /**
     * Created lazily by getUserController, not in onCreate.
     */
    private UserController mUserController;
    private Dialog mProgressDialog;
    private SimpleDialog mDialog;
    private RecommendedItemDialog mRecommendedItemDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside super.onCreate for subclasses, so their own onCreate can already read
        // student.
        refreshStudent();

        mProgressDialog = new Dialog(this);
        // Window.setLayout takes pixels, so this 300 by 300 size is not scaled for screen density.
        mProgressDialog.getWindow().setLayout(300, 300);
        mProgressDialog.setContentView(R.layout.progress_bar);
        // Cancelable, so the user can dismiss the dialog with the back button.
        mProgressDialog.setCancelable(true);
        TextView progressText = (TextView) mProgressDialog.findViewById(R.id.progress_text);
        // The text view comes from the progress_bar layout just set, so it must be looked up after
        // setContentView.
        progressText.setTypeface(TypefaceFactory.getTypeface(this, TypefaceFactory.TypefaceOption.LATO_REGULAR));
    }

    @Override
    protected void onStop() {
        // Dialogs opened by this screen are closed when it stops. The progress dialog object
        // itself is kept and can be shown again later.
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
     * Every screen that shows the up arrow closes on it, back to the screen before.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public SageSharedPreferences getSharedPreferences() {
        // An overload, not an override, of Context.getSharedPreferences(String, int); it returns
        // the app's own preferences wrapper.
        return SageSharedPreferences.getSharedPreferences(this);
    }

    /**
     * Built on first use, after log-in has stored the account type.
     */
    public UserController getUserController() {
        if (mUserController == null) {
            mUserController = new UserController(this);
        }
        return mUserController;
    }

    public Student getStudent() {
        return student;
    }

    /**
     * Reloads the active student (a parent's selected child, or the student's own record) from the
     * database.
     */
    public void refreshStudent() {
        // Called in onCreate and again before choosing the home screen, so a student selection
        // changed since then is picked up.
        student = Student.getCurrentActiveStudent(getSharedPreferences());
    }

    public void showAlert(final String dialogTitle, final String dialogMessage) {
        // Posting to the main looper lets this be called from a worker thread while the dialog
        // itself is built on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only one alert is shown at a time: a newer alert replaces the one still showing.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.unShowDialog();
                }
                mDialog = new SimpleDialog(BaseActivity.this, dialogTitle, dialogMessage);
                mDialog.showDialog();
            }
        });
    }

    public void showErrorAlert(String message) {
        // Uses the fixed English title "Error".
        showAlert("Error", message);
    }

    public void showRecommendedItemAlert(final String firstName, final String itemName) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mRecommendedItemDialog != null && mRecommendedItemDialog.isShowing()) {
                    mRecommendedItemDialog.unShowDialog();
                }
                mRecommendedItemDialog = new RecommendedItemDialog(BaseActivity.this, firstName, itemName);
                mRecommendedItemDialog.showDialog();
            }
        });
    }

    public void showToast(final String message, final int length) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // length is passed straight to Toast, such as Toast.LENGTH_SHORT or
                // Toast.LENGTH_LONG.
                Toast.makeText(BaseActivity.this, message, length).show();
            }
        });
    }

    public void showProgressBar() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The post may run after finish has been called, so showing is skipped for a
                // finishing screen; the isShowing check stops a second show.
                if (mProgressDialog != null && !mProgressDialog.isShowing() && !isFinishing()) {
                    mProgressDialog.show();
                }
            }
        });
    }

    public void hideProgressBar() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            // Posted to the same looper as showProgressBar, so a hide called right after a show
            // runs after that show, in order.
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
            }
        });
    }

    /**
     * Opens the home screen of the signed-in account: a parent with no child selected gets the
     * parent home, everyone else the student home.
     */
    public void startHomeActivity(boolean clearTask) {
        refreshStudent();
        // Example: a parent with no child selected has a null student and gets HomeParentActivity,
        // while a parent with a child selected, or a student account, gets HomeStudentActivity.
        Class<?> home = getUserController().isParent() && student == null
                ? HomeParentActivity.class : HomeStudentActivity.class;
        startActivity(getStartIntent(home, clearTask));
    }

    /**
     * Opens the on-boarding screens after sign-up, or the home screen once they have been seen.
     */
    public void startOnBoardingActivity(boolean clearTask) {
        // The preference flag decides the route: once on-boarding is complete, this goes straight
        // on to the home screen.
        if (getSharedPreferences().isOnBoardingComplete()) {
            startHomeActivity(clearTask);
        } else {
            startActivity(getStartIntent(OnBoardingActivity.class, clearTask));
        }
    }

    private Intent getStartIntent(Class<?> activity, boolean clearTask) {
        Intent intent = new Intent(this, activity);
        if (clearTask) {
            // NEW_TASK together with CLEAR_TASK finishes every screen already in the task, so back
            // from the new screen leaves the app instead of returning to this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    /**
     * No crash reporter is set up in this build, so there is nothing to tear down.
     */
    public void tearDownSentry() {
    }
}
