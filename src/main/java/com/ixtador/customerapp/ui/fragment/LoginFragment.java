/*
 * Collects a username and password, runs a LoginOperation, and on success replaces the stored data
 * with the new user's records, registers an Android account holding the access token and makes
 * sure a device id is known before opening the main screen. The fragment observes operations
 * through update, which gets a LoginResponse, a DeviceIdResponse or null, and it treats null as a
 * failure. mLoginOperation holds the pending login from the click until its reply arrives. UI work
 * from update and the helpers is posted to the main looper, so it runs on the UI thread whichever
 * thread delivers a reply.
 */
package com.ixtador.customerapp.ui.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.datamodel.SchoolContact;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.datamodel.StudentAccountAccessRequest;
import com.ixtador.customerapp.network.networkmodel.Response;
import com.ixtador.customerapp.network.networkmodel.deviceId.DeviceIdResponse;
import com.ixtador.customerapp.network.networkmodel.login.LoginResponse;
import com.ixtador.customerapp.operations.DeviceIdOperation;
import com.ixtador.customerapp.operations.LoginOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.activity.LoginRegisterActivity;
import com.ixtador.customerapp.ui.dialog.ErrorDialog;
import com.ixtador.customerapp.utils.DataUtils;
import com.ixtador.customerapp.utils.PushNotificationUtils;
import com.ixtador.sagepushnotification.DeviceId;

public class LoginFragment extends DialogFragment implements View.OnClickListener, OperationObserver {

    private EditText mUsername;
    private EditText mPassword;
    private Button mLogin;
    private ProgressBar mProgressBar;

    /**
     * Set by validateForm and read right after it by attemptLogin; mFocusView ends up as the last
     * empty field checked, which is the username when both are empty.
     */
    private View mFocusView;
    private boolean mError;

    /**
     * The error dialog now on screen, if any; kept so a new error or onStop can dismiss it first.
     */
    private ErrorDialog mDialog;

    /**
     * Non-null only while a login request is pending; attemptLogin starts a new request only when
     * it is null, and update clears it when a LoginResponse or null arrives.
     */
    private LoginOperation mLoginOperation;

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mUsername = (EditText) view.findViewById(R.id.username);
        mPassword = (EditText) view.findViewById(R.id.password);

        clearErrors();

        mLogin = (Button) view.findViewById(R.id.login);
        mLogin.setOnClickListener(this);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).create();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses an open error dialog when the fragment stops, so it does not stay up over
        // whatever screen comes next.
        if (mDialog != null) {
            mDialog.unShowDialog();
        }
    }

    @Override
    public void onClick(View v) {
        attemptLogin();
    }

    @Override
    public void update(Object response) {

        // A null reply counts as a failure. If a login was pending, it is dropped and the form is
        // shown again. A null that ends a device id request skips that part, and the generic error
        // dialog (built with a null response) is shown either way.
        if (response == null) {
            if (mLoginOperation != null) {
                mLoginOperation.detach(this);
                mLoginOperation = null;
                showProgressBar(false);
            }
            showErrorDialog(null);
            return;
        }

        // A device id reply comes only after onLogin found no id from the server and sent the
        // local one. On success, navigation is posted to the main thread, and getActivity is
        // checked there because the fragment may have been detached by then.
        if (response instanceof DeviceIdResponse) {
            DeviceIdResponse deviceIdResponse = (DeviceIdResponse) response;
            if (deviceIdResponse.error) {
                showErrorDialog(deviceIdResponse);
            }
            else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LoginRegisterActivity loginActivity = (LoginRegisterActivity) getActivity();
                        if (loginActivity != null) {
                            loginActivity.pushToMainScreen();
                        }
                    }
                });
            }
        }

        // Detaching and clearing mLoginOperation before looking at the result lets the next tap
        // start a fresh login, whether this one failed or succeeded.
        if (response instanceof LoginResponse) {
            LoginResponse loginResponse = (LoginResponse) response;
            mLoginOperation.detach(this);
            mLoginOperation = null;
            showProgressBar(false);

            if (loginResponse.error) {
                showErrorDialog(loginResponse);
            }
            else {
                onLogin(loginResponse);
            }
        }
    }

    /**
     * Wipes all stored data, then saves credentials, preferences, schools, contacts, students,
     * the user's own allergen profile, favorites and recommendations, and access requests for the
     * new user. It then registers the Android account and resolves the device id. The
     * clearAll call has to come first so no records from a previous user survive.
     */
    private void onLogin(LoginResponse loginResponse) {

        // Overwritten in both branches of the device id check below.
        boolean deviceIdSet = true;

        DataUtils.clearAll(getContext());

        loginResponse.credentials.save();

        SageSharedPreferences prefs = SageSharedPreferences.getSharedPreferences(getContext());

        if (loginResponse.accountType != null)
            prefs.setAccountType(loginResponse.accountType);

        prefs.setUserName(loginResponse.userName);
        prefs.setUsername(loginResponse.userUsername);
        prefs.setUserEmail(loginResponse.userEmail);
        prefs.setAllowedAccess(loginResponse.allowedAccess);
        prefs.setEmailVerified(loginResponse.emailVerified);
        prefs.setUserProfileImagePath(loginResponse.userProfileImagePath);
        prefs.setIsManager(loginResponse.isManager);

        // Parent accounts carry their children's schools on each student and their own at the top
        // level. Other non-empty account types use the single top-level school.
        if ("parent".equals(loginResponse.accountType)
                && loginResponse.students != null
                && loginResponse.students.size() > 0)
        {
            // Each school is saved before its student, so the student and the school's contacts
            // can take the school's id. With several students at different schools, the nutrition
            // program of the last student that has a school is the one kept.
            for (Student student : loginResponse.students)
            {
                if (student.getSchool() != null) {

                    School school = student.getSchool();
                    school.save();

                    prefs.setNutritionProgram(school.getNutritionProgram());

                    if (school.contacts != null && school.contacts.size() > 0) {
                        for (SchoolContact schoolContact : school.contacts) {
                            schoolContact.setSchoolId(school.getId());
                            schoolContact.save();
                        }
                    }

                    student.setSchoolId(school.getId());
                }

                // A student without a school is still saved, just without a school id.
                student.save();
            }

            // The parent's own top-level school is saved as well and remembered under its own
            // preference key, apart from the children's schools.
            if (loginResponse.school != null) {
                loginResponse.school.save();
                prefs.setParentSchoolId(loginResponse.school.getId());
            }
        }
        else if (loginResponse.accountType != null && !loginResponse.accountType.isEmpty())
        {
            // Non-parent accounts take the nutrition program and contacts from the single
            // top-level school, if one was sent.
            if (loginResponse.school != null) {
                School school = loginResponse.school;
                school.save();

                prefs.setNutritionProgram(school.getNutritionProgram());

                if (school.contacts != null && school.contacts.size() > 0) {
                    for (SchoolContact schoolContact : school.contacts) {
                        schoolContact.setSchoolId(school.getId());
                        schoolContact.save();
                    }
                }
            }

            // Stored as Student.save stores a child's; favorites without a student carry
            // STUDENT_ID 0, as favoriteItem stores them.
            Student.saveMenuPreferences(loginResponse.allergenProfile, loginResponse.recommendedItems,
                    loginResponse.favorites, 0);
        }

        // Access requests are saved for every account type, parents included.
        if (loginResponse.associationRequests != null) {
            for (StudentAccountAccessRequest request : loginResponse.associationRequests) {
                request.save();
            }
        }
        prefs.apply();

        // The account is registered with the username and password as typed in the form, not with
        // values from the response.
        String username = mUsername.getText().toString();
        String password = mPassword.getText().toString();

        final Bundle result = new Bundle();;

        LoginRegisterActivity activity = (LoginRegisterActivity) getActivity();

        final AccountManager am = AccountManager.get(activity);

        // Name, type and access token are handed back to the activity as its authenticator result.
        result.putString(AccountManager.KEY_ACCOUNT_NAME, mUsername.getText().toString());
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.ixtador");
        result.putString(AccountManager.KEY_AUTHTOKEN, loginResponse.credentials.getAccessToken());

        // Return the response
        activity.setAccountAuthenticatorResult(result);

        final Account account = new Account(username, "com.ixtador");

        // addAccountExplicitly stores the password with the new account. setAuthToken then caches
        // the access token under the same type string, so the account manager can serve later
        // requests for that token type from its cache.
        am.addAccountExplicitly(account, password, null);
        am.setAuthToken(account, "com.ixtador", loginResponse.credentials.getAccessToken());

        PushNotificationUtils.connectToPushServer(getContext());

        // Did the server send us a device id for this account?
        if (loginResponse.deviceId != null && !TextUtils.isEmpty(loginResponse.deviceId))
        {
            DeviceId.saveDeviceId(getContext(), loginResponse.deviceId);
            deviceIdSet = true;
        }
        else // no device id yet, so send the local one to the server and wait for its reply
        {
            // The server had no device id, so the local one is sent. Navigation then waits for the
            // DeviceIdResponse in update, and deviceIdSet false stops the post below.
            DeviceId deviceId = new DeviceId(getContext());
            String registeredDeviceId = deviceId.getDeviceId();
            DeviceIdOperation deviceIdOperation = new DeviceIdOperation(getContext());
            deviceIdOperation.attach(this);
            deviceIdOperation.setDeviceId(registeredDeviceId);
            deviceIdSet = false;
        }

        if (deviceIdSet) {
            // Posted instead of called directly, so the screen change runs on the main thread
            // after onLogin has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LoginRegisterActivity loginActivity = (LoginRegisterActivity) getActivity();
                    if (loginActivity != null) {
                        loginActivity.pushToMainScreen();
                    }
                }
            });
        }
    }

    private void attemptLogin() {

        validateForm();
        if (mError) {
            mFocusView.requestFocus();
        }
        else {
            // While a login is pending, further taps are ignored.
            if (mLoginOperation == null) {
                showProgressBar(true);
                String username = mUsername.getText().toString();
                String password = mPassword.getText().toString();
                mLoginOperation = new LoginOperation(getContext());
                mLoginOperation.attach(this);
                mLoginOperation.login(username, password);
            }
        }
    }

    /**
     * Password is checked before username. With both empty, both fields show the required error
     * and focus goes to the username.
     */
    private void validateForm() {
        mFocusView = null;
        mError = false;

        String passWord = mPassword.getText().toString();
        if (TextUtils.isEmpty(passWord)) {
            mPassword.setError(getString(R.string.error_required));
            mFocusView = mPassword;
            mError = true;
        }

        String username = mUsername.getText().toString();
        if (TextUtils.isEmpty(username)) {
            mUsername.setError(getString(R.string.error_required));
            mFocusView = mUsername;
            mError = true;
        }
    }

    private void clearErrors() {
        mUsername.setError(null);
        mPassword.setError(null);
    }

    /**
     * Swaps the form for the spinner, or back again. It is posted so that update can call it from
     * any thread.
     */
    private void showProgressBar(final boolean shouldShow) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shouldShow) {
                    mUsername.setVisibility(View.GONE);
                    mPassword.setVisibility(View.GONE);
                    mLogin.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                else {
                    mProgressBar.setVisibility(View.GONE);
                    mUsername.setVisibility(View.VISIBLE);
                    mPassword.setVisibility(View.VISIBLE);
                    mLogin.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showErrorDialog(final Response response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The previous dialog is closed before a new one opens. If the fragment has lost
                // its context, nothing new is shown. A null response is passed to ErrorDialog as
                // it is.
                if (mDialog != null)
                    mDialog.unShowDialog();
                if (getContext() == null) {
                    return;
                }
                mDialog = new ErrorDialog(getContext(), response);
                mDialog.showDialog();
            }
        });
    }
}
