/*
 * Collects a new child's name, username and password in two steps, and creates the child account
 * after the server accepts each step. The first Continue tap only reveals the second part of the
 * form. The second tap validates the fields locally and starts a chain of three server operations:
 * username check, password check, then child creation. Each operation reports back through update,
 * which detaches the finished operation and starts the next one only on success. A successful
 * creation saves a Student locally, makes it the active child if none is set, and opens
 * SignupStep3Activity.
 */
package com.ixtador.customerapp.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.Credentials;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.network.networkmodel.createchild.CreateChildResponse;
import com.ixtador.customerapp.network.networkmodel.validatepassword.ValidatePasswordResponse;
import com.ixtador.customerapp.network.networkmodel.validateusername.ValidateUsernameResponse;
import com.ixtador.customerapp.operations.CreateChildOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.operations.ValidatePasswordOperation;
import com.ixtador.customerapp.operations.ValidateUsernameOperation;
import com.ixtador.customerapp.ui.ClickSpan;
import com.ixtador.customerapp.ui.activity.SignupStep3Activity;
import com.ixtador.customerapp.ui.typeface.TypefaceFactory;

public class NewChildFragment extends BaseFragment
        implements View.OnClickListener,
                   OperationObserver {

    // ************************************************************
    // PUBLIC STATIC METHODS

    public static NewChildFragment newInstance() {
        // No arguments are stored; the empty bundle only gives the fragment an arguments object.
        Bundle args = new Bundle();
        NewChildFragment fragment = new NewChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // ************************************************************
    // PUBLIC METHODS

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_child, container, false);

        // The root of the inflated layout is cast directly, so that root view must be a
        // ScrollView.
        mScrollLayout = (ScrollView) view;

        // Step 2 elements
        mStep2Layout = (LinearLayout) view.findViewById(R.id.step2_layout);
        mEmailEntry = (EditText) view.findViewById(R.id.email_entry);
        mPasswordEntry = (EditText) view.findViewById(R.id.password_entry);
        mConfirmPasswordEntry = (EditText) view.findViewById(R.id.confirm_password_entry);
        mPasswordRequirements = (TextView) view.findViewById(R.id.password_requirements);

        // Names
        mFirstNameEntry = (EditText) view.findViewById(R.id.first_name_entry);
        mLastNameEntry = (EditText) view.findViewById(R.id.last_name_entry);

        // Button
        mContinueBtn = (Button) view.findViewById(R.id.continue_btn);
        mContinueBtn.setOnClickListener(this);

        // Link setup for password requirements
        ClickSpan.clickify(mPasswordRequirements, "Password Requirements", new ClickSpan.OnClickListener() {
            @Override
            public void onClick() {
                // An already visible dialog is dismissed first, so repeated taps on the link never
                // stack dialogs.
                if (mPasswordRequirementDialog != null && mPasswordRequirementDialog.isShowing()) {
                    mPasswordRequirementDialog.dismiss();
                }
                mPasswordRequirementDialog = new AlertDialog.Builder(getContext())
                        .setTitle("Password Requirements")
                        .setMessage("Passwords must be at least 4 characters long")
                        .setNegativeButton("CANCEL", null)
                        .create();
                mPasswordRequirementDialog.show();
            }
        });

        // Runs after every view field is assigned, since it sets typefaces on them.
        setupTypefaces(view);

        // Clear all errors
        clearErrors();

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog is closed when the fragment stops, so it is not left open over a screen that
        // is no longer visible.
        if (mPasswordRequirementDialog != null && mPasswordRequirementDialog.isShowing()) {
            mPasswordRequirementDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Pending operations are detached so no result arrives after the fragment is gone.
        if (mValidateUsernameOperation != null) {
            mValidateUsernameOperation.detach(this);
            mValidateUsernameOperation = null;
        }
        if (mValidatePasswordOperation != null) {
            mValidatePasswordOperation.detach(this);
            mValidatePasswordOperation = null;
        }
        if (mCreateChildOperation != null) {
            mCreateChildOperation.detach(this);
            mCreateChildOperation = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // mShouldCreate starts false, so the first tap only reveals the second step and relabels
        // the button; every later tap attempts creation.
        if (!mShouldCreate) {
            // Reveal the next step
            mContinueBtn.setText("Register");
            mStep2Layout.setVisibility(View.VISIBLE);

            // Scroll and focus once the layout has updated with the newly visible step
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mScrollLayout.smoothScrollTo(0, mStep2Layout.getTop());
                    mFirstNameEntry.requestFocus();
                }
            });

            mShouldCreate = true;
        } else {
            attemptCreate();
        }
    }

    @Override
    public void update(Object obj) {
        // Every pending operation is detached and cleared first because this one observer method
        // receives all three response types. Clearing the fields is also what lets the null checks
        // below start the next step.
        if (mValidateUsernameOperation != null) {
            mValidateUsernameOperation.detach(this);
            mValidateUsernameOperation = null;
        }

        if (mValidatePasswordOperation != null) {
            mValidatePasswordOperation.detach(this);
            mValidatePasswordOperation = null;
        }

        if (mCreateChildOperation != null) {
            mCreateChildOperation.detach(this);
            mCreateChildOperation = null;
        }

        // The spinner from the finished request is hidden here, and each following step shows it
        // again before its own request.
        hideProgressBar();
        // A username error shows the server's reason, and a taken username shows a fixed message.
        // An accepted username starts password validation with the current contents of the
        // password field.
        if (obj instanceof ValidateUsernameResponse) {
            final ValidateUsernameResponse validateUsernameResponse = (ValidateUsernameResponse) obj;
            if (validateUsernameResponse.error) {
                // Error occurred
                String message = validateUsernameResponse.reason;
                showErrorAlert(message);
            } else if (!validateUsernameResponse.usernameValid) {
                // Username invalid
                String message = "Username already taken";
                showErrorAlert(message);
            } else {
                if (mValidatePasswordOperation == null) {
                    String password = mPasswordEntry.getText().toString();
                    showProgressBar();
                    mValidatePasswordOperation = new ValidatePasswordOperation(getContext());
                    mValidatePasswordOperation.attach(this);
                    mValidatePasswordOperation.validatePassword(password);
                }
            }
        }

        // A password accepted by the server leads to child creation, which needs stored
        // credentials. Without them, an error is shown and nothing is sent.
        if (obj instanceof ValidatePasswordResponse) {
            ValidatePasswordResponse validatePasswordResponse = (ValidatePasswordResponse) obj;
            if (validatePasswordResponse.error) {
                // Error occurred
                String message = validatePasswordResponse.reason;
                showErrorAlert(message);
            } else {
                if (mCreateChildOperation == null) {
                    Credentials credentials = Credentials.getCredentials();

                    if (credentials != null) {
                        String firstName = mFirstNameEntry.getText().toString();
                        String lastName = mLastNameEntry.getText().toString();
                        String username = mEmailEntry.getText().toString();
                        String password = mPasswordEntry.getText().toString();
                        // The parent's party id comes from the stored credentials, not from the
                        // form.
                        long partyId = credentials.getPartyId();

                        showProgressBar();
                        mCreateChildOperation = new CreateChildOperation(getContext());
                        mCreateChildOperation.attach(this);
                        mCreateChildOperation.createChild(
                                firstName, lastName, username, password, null, (int) partyId);
                    } else {
                        String message = "You are not logged in!";
                        showErrorAlert(message);
                        return;
                    }
                }
            }
        }

        // On success, the child is saved locally using the ids in the response and the names and
        // username still in the form fields.
        if (obj instanceof CreateChildResponse) {
            final CreateChildResponse createChildResponse = (CreateChildResponse) obj;
            if (createChildResponse.error) {
                // Error occurred
                String message = createChildResponse.reason;
                showErrorAlert(message);
            } else {
                // Creating the child worked
                Student student = new Student();
                student.setId(createChildResponse.id);
                student.setPartyId(createChildResponse.partyId);
                student.setFirstName(mFirstNameEntry.getText().toString());
                student.setLastName(mLastNameEntry.getText().toString());
                student.setUsername(mEmailEntry.getText().toString());
                student.save();

                // Update shared preferences
                SharedPreferences preferences = getActivity().getSharedPreferences(
                        "customer_app_prefs", 0);
                // A stored value of -1, which is also the default when the key is absent, means no
                // active child yet, and only then does the new child become active. For example,
                // the first child added becomes the active one, and later children leave it
                // unchanged.
                long currentStudentId = preferences.getLong("current_active_child_id", -1L);

                if (currentStudentId == -1L) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("current_active_child_id", student.getId());
                    editor.apply();
                }

                // Move to the next step
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getContext(), SignupStep3Activity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("new_student_id",
                                       createChildResponse.id);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 0);
                    }
                });
            }
        }
    }

    // ************************************************************
    // PRIVATE METHODS

    /**
     * Creates a new child.
     */
    private void attemptCreate() {
        // validateForm sets mError and mFocusView, which are read right after.
        validateForm();

        if (mError) {
            // mFocusView is not null here, since every failing check that sets mError also sets
            // it.
            mFocusView.requestFocus();
        } else {
            // While a username check is still pending, another tap does not start a second one.
            if (mValidateUsernameOperation == null) {
                String username = mEmailEntry.getText().toString();
                showProgressBar();
                mValidateUsernameOperation = new ValidateUsernameOperation(getContext());
                mValidateUsernameOperation.attach(this);
                mValidateUsernameOperation.validateUsername(username);
            }
        }
    }

    /**
     * Checks run from the bottom of the form upward, and each failing check overwrites mFocusView,
     * so focus lands on the failing field checked last. For example, with both email and first
     * name empty, both fields get an error and first name receives focus.
     */
    private void validateForm() {
        mFocusView = null;
        mError = false;

        // Confirm Password
        String confirmPassword = mConfirmPasswordEntry.getText().toString();
        if (TextUtils.isEmpty(confirmPassword)) {
            mConfirmPasswordEntry.setError(getString(R.string.error_required));
            mFocusView = mConfirmPasswordEntry;
            mError = true;
        }

        // Password
        String password = mPasswordEntry.getText().toString();
        if (TextUtils.isEmpty(password)) {
            mPasswordEntry.setError(getString(R.string.error_required));
            mFocusView = mPasswordEntry;
            mError = true;
        } else {
            // The match check runs only when both fields are filled, so an empty confirmation
            // reports "required" rather than a mismatch.
            if (!TextUtils.isEmpty(confirmPassword)) {
                if (!password.equals(confirmPassword)) {
                    String error = getString(R.string.error_password_match);
                    mConfirmPasswordEntry.setError(error);
                    mFocusView = mConfirmPasswordEntry;
                    mError = true;
                }
            }
        }

        // Email
        String email = mEmailEntry.getText().toString();
        if (TextUtils.isEmpty(email)) {
            mEmailEntry.setError(getString(R.string.error_required));
            mFocusView = mEmailEntry;
            mError = true;
        }

        // Last Name
        String lastName = mLastNameEntry.getText().toString();
        if (TextUtils.isEmpty(lastName)) {
            mLastNameEntry.setError(getString(R.string.error_required));
            mFocusView = mLastNameEntry;
            mError = true;
        }

        // First Name
        String firstName = mFirstNameEntry.getText().toString();
        if (TextUtils.isEmpty(firstName)) {
            mFirstNameEntry.setError(getString(R.string.error_required));
            mFocusView = mFirstNameEntry;
            mError = true;
        }

    }

    /**
     * Labels and entries get the regular face; only the continue button gets the light one.
     */
    private void setupTypefaces(View view) {
        // TextViews
        TextView emailText = (TextView) view.findViewById(R.id.email_text);
        TextView passwordText = (TextView) view.findViewById(R.id.password_text);
        TextView confirmPasswordText = (TextView) view.findViewById(R.id.confirm_password_text);
        TextView firstNameText = (TextView) view.findViewById(R.id.first_name_text);
        TextView lastNameText = (TextView) view.findViewById(R.id.last_name_text);

        // Typefaces
        Typeface latoRegular = TypefaceFactory.getTypeface(
                getContext(), TypefaceFactory.TypefaceOption.LATO_REGULAR);
        Typeface latoLight = TypefaceFactory.getTypeface(
                getContext(), TypefaceFactory.TypefaceOption.LATO_LIGHT);

        // Setup the TypeFaces
        emailText.setTypeface(latoRegular);
        passwordText.setTypeface(latoRegular);
        confirmPasswordText.setTypeface(latoRegular);
        firstNameText.setTypeface(latoRegular);
        lastNameText.setTypeface(latoRegular);

        mEmailEntry.setTypeface(latoRegular);
        mPasswordEntry.setTypeface(latoRegular);
        mConfirmPasswordEntry.setTypeface(latoRegular);
        mFirstNameEntry.setTypeface(latoRegular);
        mLastNameEntry.setTypeface(latoRegular);

        mContinueBtn.setTypeface(latoLight);
    }

    /**
     * Called once after the views are found, so the form starts with no error markers.
     */
    private void clearErrors() {
        mFirstNameEntry.setError(null);
        mLastNameEntry.setError(null);
        mEmailEntry.setError(null);
        mPasswordEntry.setError(null);
        mConfirmPasswordEntry.setError(null);
    }

    // ************************************************************
    // PRIVATE FIELDS
    
    private boolean mError;

    /**
     * False until the first Continue tap reveals the second step, and nothing here sets it back to
     * false.
     */
    private boolean mShouldCreate;

    /**
     * Kept so that a later tap on the link, or onStop, can dismiss the dialog that is showing.
     */
    private AlertDialog mPasswordRequirementDialog;

    private ScrollView mScrollLayout;

    private LinearLayout mStep2Layout;

    private EditText mEmailEntry;

    private EditText mPasswordEntry;

    private EditText mConfirmPasswordEntry;

    private TextView mPasswordRequirements;

    private EditText mFirstNameEntry;

    private EditText mLastNameEntry;

    private Button mContinueBtn;

    /**
     * The field to focus after a failed validateForm; it is null when the last validation found no
     * errors.
     */
    private View mFocusView;

    /**
     * Each operation field is non-null only while its request is pending; update and onDestroy
     * detach and clear it.
     */
    private ValidateUsernameOperation mValidateUsernameOperation;

    private ValidatePasswordOperation mValidatePasswordOperation;

    private CreateChildOperation mCreateChildOperation;

}
