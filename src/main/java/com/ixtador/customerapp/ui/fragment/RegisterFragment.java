/*
 * Collects sign-up details, validates them locally, and drives a chain of network operations:
 * register the account, log in with the same credentials, and then ensure a device id exists
 * before moving to the main screen. Each operation reports back through the single update method,
 * which branches on the response type; a null result is treated as a failure and shows a generic
 * error. After login, onLogin replaces locally stored credential, student, school and contact
 * records, writes profile values to shared preferences and registers an Android account holding
 * the auth token. mRegisterOperation acts as an in-flight guard, and UI changes are posted to the
 * main looper because operation callbacks are not assumed to run there.
 */
package com.ixtador.customerapp.ui.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.orm.SugarRecord;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.Credentials;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.datamodel.SchoolContact;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.network.networkmodel.Response;
import com.ixtador.customerapp.network.networkmodel.deviceId.DeviceIdResponse;
import com.ixtador.customerapp.network.networkmodel.login.LoginResponse;
import com.ixtador.customerapp.network.networkmodel.register.RegisterResponse;
import com.ixtador.customerapp.operations.DeviceIdOperation;
import com.ixtador.customerapp.operations.LoginOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.operations.RegisterOperation;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.activity.LoginRegisterActivity;
import com.ixtador.customerapp.ui.dialog.ErrorDialog;
import com.ixtador.customerapp.utils.DataUtils;
import com.ixtador.customerapp.utils.PasswordUtils;
import com.ixtador.customerapp.utils.PushNotificationUtils;
import com.ixtador.sagepushnotification.DeviceId;

public class RegisterFragment extends Fragment implements View.OnClickListener, OperationObserver {

    private Spinner mAccountTypeSpinner;

    private EditText mFirstName;
    private EditText mLastName;
    private EditText mEmailAddress;
    private EditText mUsername;
    private EditText mPassword;
    private EditText mPasswordConf;

    private Button mRegister;
    private ProgressBar mProgressBar;

    /**
     * Filled by validateForm: the view to focus after a failed check, and whether any check
     * failed.
     */
    private View mFocusView;
    private boolean mError;

    private boolean mIsParentOptionSelected = true;

    /**
     * Non-null while a registration chain is running; attemptRegister starts nothing while it is
     * set, and update clears it once registration fails, login answers, or a null result arrives.
     */
    private RegisterOperation mRegisterOperation;

    /**
     * Most recent error dialog, kept so it can be dismissed before a new one is shown and when the
     * fragment stops.
     */
    private ErrorDialog mDialog;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        mAccountTypeSpinner = view.findViewById(R.id.account_type);
        // Spinner entries come from the account_types array; their order must match
        // getAccountTypeForPosition, which maps positions 0 to 3 to account type strings.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.account_types, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAccountTypeSpinner.setAdapter(adapter);

        mFirstName = view.findViewById(R.id.first_name);
        mLastName = view.findViewById(R.id.last_name);
        mEmailAddress = view.findViewById(R.id.email_address);
        mUsername = view.findViewById(R.id.username);
        mPassword = view.findViewById(R.id.password);
        mPasswordConf = view.findViewById(R.id.password_conf);

        mProgressBar = view.findViewById(R.id.progress_bar);

        mRegister = view.findViewById(R.id.register);
        mRegister.setOnClickListener(this);

        // Starts every field without an error indicator.
        clearErrors();

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Dismisses any open error dialog when the fragment stops, so it does not outlive the
        // visible screen.
        if (mDialog != null) {
            mDialog.unShowDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register:
                attemptRegister();
                break;
        }
    }

    @Override
    public void update(Object data) {
        // A null result from any operation releases the registration guard and restores the form;
        // passing null makes the dialog show its generic message.
        if (data == null) {
            if (mRegisterOperation != null) {
                mRegisterOperation.detach(this);
                mRegisterOperation = null;
            }

            showProgressBar(false);
            // show dialog box w/ generic message
            showErrorDialog(null);
            return;
        }

        // Last step of the chain, reached only when login returned no device id. Success moves to
        // the main screen, while failure shows the error after onLogin has already stored the
        // account locally.
        if (data instanceof DeviceIdResponse) {
            DeviceIdResponse response = (DeviceIdResponse) data;

            showProgressBar(false);

            if (response.error) {
                showErrorDialog(response);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoginRegisterActivity activity = (LoginRegisterActivity) getActivity();
                        if (activity != null) {
                            activity.pushToMainScreen();
                        }
                    }
                });
            }
        }

        // Login only follows a successful registration, so the registration guard is released here
        // whatever the outcome; on success the progress bar stays up while onLogin finishes the
        // setup.
        if (data instanceof LoginResponse) {
            LoginResponse response = (LoginResponse) data;

            if (mRegisterOperation != null) {
                mRegisterOperation.detach(this);
                mRegisterOperation = null;
            }

            if (response.error) {
                showProgressBar(false);
                showErrorDialog(response);
            } else {
                onLogin(response);
            }
        }

        if (data instanceof RegisterResponse) {
            RegisterResponse response = (RegisterResponse) data;

            // A failed registration is detached so it no longer reports to this fragment, and the
            // form is shown again with the error.
            if (response.error) {
                mRegisterOperation.detach(this);
                mRegisterOperation = null;

                showProgressBar(false);
                showErrorDialog(response);
            } else {
                // On success the values still in the form are reused to log in straight away, with
                // this fragment observing the login operation.
                String username = mUsername.getText().toString();
                String password = mPassword.getText().toString();

                LoginOperation operation = new LoginOperation(getContext());
                operation.attach(this);
                operation.login(username, password);
            }
        }
    }

    /**
     * validateForm runs first; on failure, focus moves to the field it picked. For example, if
     * both the email and password fields are empty, focus goes to the email field, because it is
     * checked later.
     */
    private void attemptRegister() {
        validateForm();

        if (mError) {
            mFocusView.requestFocus();
        } else {
            if (mRegisterOperation == null) {
                showProgressBar(true);

                // Parent and student types use their own register calls; any other type, including
                // null from an unexpected spinner position, goes to the generic call with the type
                // string passed through.
                String accountType = getAccountTypeForPosition(mAccountTypeSpinner.getSelectedItemPosition());
                String firstName = mFirstName.getText().toString();
                String lastName = mLastName.getText().toString();
                String emailAddress = mEmailAddress.getText().toString();

                String username = mUsername.getText().toString();
                String password = mPassword.getText().toString();

                mRegisterOperation = new RegisterOperation(getContext());
                mRegisterOperation.attach(this);
                if ("parent".equals(accountType)) {
                    mRegisterOperation.registerParent(firstName, lastName, username, emailAddress, password, null);
                } else if ("student".equals(accountType)) {
                    mRegisterOperation.registerStudent(firstName, lastName, username, emailAddress, password, null, -1, -1);
                } else {
                    mRegisterOperation.registerUser(firstName, lastName, username, emailAddress, password, null, -1, accountType);
                }
            }
        }
    }

    /**
     * Replaces all locally stored account data with the login result. Existing data and
     * credentials are cleared before the new credentials are saved, and each school is saved
     * before its contacts and students so that school.getId() is available to link them. Parents
     * take schools from each student; other account types with a non-empty type use the single
     * school in the response.
     */
    private void onLogin(final LoginResponse response) {
        DataUtils.clearAll(getContext());
        SugarRecord.deleteAll(Credentials.class);

        response.credentials.save();

        SageSharedPreferences sharedPreferences = SageSharedPreferences.getSharedPreferences(getContext());

        if (response.accountType != null) {
            sharedPreferences.setAccountType(response.accountType);
        }

        sharedPreferences.setUserName(response.userName);
        sharedPreferences.setUsername(response.userUsername);
        sharedPreferences.setUserEmail(response.userEmail);
        sharedPreferences.setAllowedAccess(response.allowedAccess);

        SugarRecord.deleteAll(Student.class);
        SugarRecord.deleteAll(School.class);
        SugarRecord.deleteAll(SchoolContact.class);

        // For a parent with two students at different schools, both schools are saved, and the
        // nutrition program preference ends up as that of the last student processed that has a
        // school.
        if ("parent".equals(response.accountType) && response.students != null && response.students.size() > 0) {
            for (Student student : response.students) {
                if (student.getSchool() != null) {
                    School school = student.getSchool();
                    school.save();

                    sharedPreferences.setNutritionProgram(school.getNutritionProgram());

                    if (school.contacts != null && school.contacts.size() > 0) {
                        for (SchoolContact contact : school.contacts) {
                            contact.setSchoolId(school.getId());
                            contact.save();
                        }
                    }

                    // Students without a school are still saved, just without a school id.
                    student.setSchoolId(school.getId());
                }

                student.save();
            }
        } else if (response.accountType != null && !response.accountType.isEmpty() && response.school != null) {
            School school = response.school;
            school.save();

            sharedPreferences.setNutritionProgram(school.getNutritionProgram());

            if (school.contacts != null && school.contacts.size() > 0) {
                for (SchoolContact contact : school.contacts) {
                    contact.setSchoolId(school.getId());
                    contact.save();
                }
            }

        }
        // Preference values set above are applied here, after all school records are stored.
        sharedPreferences.apply();

        String username = mUsername.getText().toString();
        String password = mPassword.getText().toString();

        Bundle bundle = new Bundle();
        LoginRegisterActivity activity = (LoginRegisterActivity) getActivity();
        AccountManager manager = AccountManager.get(activity);

        // The bundle handed back to the activity names the account by the form username, with the
        // app account type and the access token from the new credentials.
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, mUsername.getText().toString());
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.ixtador");
        bundle.putString(AccountManager.KEY_AUTHTOKEN, response.credentials.getAccessToken());

        activity.setAccountAuthenticatorResult(bundle);

        // Adds the account to the system AccountManager with the form password, and stores the
        // same token using the account type as the token type.
        Account account = new Account(username, "com.ixtador");
        manager.addAccountExplicitly(account, password, null);
        manager.setAuthToken(account, "com.ixtador", response.credentials.getAccessToken());

        PushNotificationUtils.connectToPushServer(getContext());

        // A device id in the login response is saved and the user goes straight on. Otherwise an
        // id read from a new DeviceId is sent through DeviceIdOperation, and the move to the main
        // screen waits for its response in update.
        boolean pushToMainScreen = false;

        if (response.deviceId != null && !TextUtils.isEmpty(response.deviceId)) {
            // save to preferences
            DeviceId.saveDeviceId(getContext(), response.deviceId);
            pushToMainScreen = true;
        } else {
            DeviceId deviceId = new DeviceId(getContext());
            DeviceIdOperation operation = new DeviceIdOperation(getContext());
            operation.attach(this);
            operation.setDeviceId(deviceId.getDeviceId());
        }

        if (pushToMainScreen) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LoginRegisterActivity current = (LoginRegisterActivity) getActivity();
                    if (current != null) {
                        current.pushToMainScreen();
                    }
                }
            });
        }
    }

    /**
     * Each failing check sets an error on its field, sets mError and overwrites mFocusView, so the
     * last failing check in this order decides focus. Password checks stop at the first failure
     * (empty, then complexity, then length), and only a password that passes all three is compared
     * with a non-empty confirmation.
     */
    private void validateForm() {
        mFocusView = null;
        mError = false;

        if (TextUtils.isEmpty(mPasswordConf.getText().toString())) {
            mPasswordConf.setError(getString(R.string.error_required));
            mFocusView = mPasswordConf;
            mError = true;
        }

        if (TextUtils.isEmpty(mPassword.getText().toString())) {
            mPassword.setError(getString(R.string.error_required));
            mFocusView = mPassword;
            mError = true;
        } else if (!PasswordUtils.validatePasswordComplexity(mPassword.getText().toString())) {
            mPassword.setError(getString(R.string.error_password_complexity));
            mFocusView = mPassword;
            mError = true;
        } else if (!PasswordUtils.validatePasswordLength(mPassword.getText().toString())) {
            mPassword.setError(getString(R.string.error_password_length));
            mFocusView = mPassword;
            mError = true;
        } else if (!TextUtils.isEmpty(mPasswordConf.getText().toString())) {
            if (!mPassword.getText().toString().equals(mPasswordConf.getText().toString())) {
                mPasswordConf.setError(getString(R.string.error_password_match));
                mFocusView = mPasswordConf;
                mError = true;
            }
        }

        if (TextUtils.isEmpty(mUsername.getText().toString())) {
            mUsername.setError(getString(R.string.error_required));
            mFocusView = mUsername;
            mError = true;
        }

        if (TextUtils.isEmpty(mEmailAddress.getText().toString())) {
            mEmailAddress.setError(getString(R.string.error_required));
            mFocusView = mEmailAddress;
            mError = true;
        } else if (!validateEmailAddress(mEmailAddress.getText().toString())) {
            mEmailAddress.setError(getString(R.string.error_email_address_invalid));
            mFocusView = mEmailAddress;
            mError = true;
        }

        if (TextUtils.isEmpty(mLastName.getText().toString())) {
            mLastName.setError(getString(R.string.error_required));
            mFocusView = mLastName;
            mError = true;
        }

        if (TextUtils.isEmpty(mFirstName.getText().toString())) {
            mFirstName.setError(getString(R.string.error_required));
            mFocusView = mFirstName;
            mError = true;
        }
    }

    /**
     * Uses the platform's built-in email pattern; the whole string must match, not just part of
     * it.
     */
    private boolean validateEmailAddress(String emailAddress) {
        return Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
    }

    /**
     * While busy, every form control is hidden and only the progress bar shows; the reverse
     * restores the form, and the text already entered stays because only visibility changes.
     */
    private void showProgressBar(final boolean shouldShow) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (shouldShow) {
                    mAccountTypeSpinner.setVisibility(View.GONE);

                    mFirstName.setVisibility(View.GONE);
                    mLastName.setVisibility(View.GONE);
                    mEmailAddress.setVisibility(View.GONE);
                    mUsername.setVisibility(View.GONE);
                    mPassword.setVisibility(View.GONE);
                    mPasswordConf.setVisibility(View.GONE);
                    mRegister.setVisibility(View.GONE);

                    mProgressBar.setVisibility(View.VISIBLE);
                } else {
                    mProgressBar.setVisibility(View.GONE);

                    mAccountTypeSpinner.setVisibility(View.VISIBLE);

                    mFirstName.setVisibility(View.VISIBLE);
                    mLastName.setVisibility(View.VISIBLE);
                    mEmailAddress.setVisibility(View.VISIBLE);
                    mUsername.setVisibility(View.VISIBLE);
                    mPassword.setVisibility(View.VISIBLE);
                    mPasswordConf.setVisibility(View.VISIBLE);
                    mRegister.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void clearErrors() {
        mFirstName.setError(null);
        mLastName.setError(null);
        mEmailAddress.setError(null);
        mUsername.setError(null);
        mPassword.setError(null);
        mPasswordConf.setError(null);
    }

    /**
     * Any earlier dialog is dismissed first so only one is shown, and nothing new is shown once
     * the fragment has no context. A null response is passed through to ErrorDialog for the
     * generic message case.
     */
    private void showErrorDialog(final Response response) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.unShowDialog();
                }
                if (getContext() == null) {
                    return;
                }
                mDialog = new ErrorDialog(getContext(), response);
                mDialog.showDialog();
            }
        });
    }

    /**
     * Positions follow the account_types array order; for example, position 2 gives
     * "facultystaff", and any position outside 0 to 3 gives null.
     */
    private String getAccountTypeForPosition(int position) {
        switch (position) {
            case 0:
                return "parent";
            case 1:
                return "student";
            case 2:
                return "facultystaff";
            case 3:
                return "other";
            default:
                return null;
        }
    }
}
