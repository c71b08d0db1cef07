/*
 * Runs the second signup screen, which collects first name, last name, account type and age and
 * checks them before moving on. Email and password arrive as intent extras; without both, the
 * screen returns to step 1. Non-parent accounts go on to step 3 with every value collected so far.
 * Parent accounts register here through a chain in update: RegisterResponse starts a login, and
 * LoginResponse stores the user data, tokens, account, school and students. It then either saves
 * the device id from the response or starts a DeviceIdOperation, whose response ends the flow in
 * onboarding.
 */
package com.ixtador.customerapp.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.SageLog;
import com.ixtador.customerapp.authentication.AccountAuthenticatorActivity;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.network.networkmodel.deviceId.DeviceIdResponse;
import com.ixtador.customerapp.network.networkmodel.login.LoginResponse;
import com.ixtador.customerapp.network.networkmodel.register.RegisterResponse;
import com.ixtador.customerapp.operations.DeviceIdOperation;
import com.ixtador.customerapp.operations.LoginOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.operations.RegisterOperation;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.typeface.TypefaceFactory;
import com.ixtador.customerapp.utils.DataUtils;
import com.ixtador.sagepushnotification.DeviceId;

@SuppressWarnings("FieldCanBeLocal")
public class SignupStep2Activity extends AccountAuthenticatorActivity implements OperationObserver {

    /**
     * Keys under which the names and the lower-cased account type are put in the extras for
     * SignupStep3Activity.
     */
    public static final String EXTRA_FIRST_NAME = "extra_first_name";
    public static final String EXTRA_LAST_NAME = "extra_last_name";
    public static final String EXTRA_ACCOUNT_TYPE = "extra_account_type";

    private EditText mFirstNameEntry;
    private EditText mLastNameEntry;
    private LinearLayout mAccountTypeSpinnerContainer;
    private Spinner mAccountTypeSpinner;
    private ImageView mAgeUsageInfoButton;
    private EditText mAgeEntry;
    private Button mContinueBtn;

    //COPPA user age - must be at least this old in order to register
    private static final int SIGN_UP_AGE = 13;

    /**
     * The continue handler lower-cases the selected entry, so only "Parent" matches "parent" and
     * registers here. The rest go to step 3 as, for example, "faculty/staff".
     */
    private static final String[] mAccountTypeSpinnerData = {"Parent", "Student", "Faculty/Staff", "Other"};

    //Auth fields
    private View mFocusView;
    /**
     * Set by validate on each tap and read right after it by the continue handler to decide
     * between focusing a field and proceeding.
     */
    private boolean mError;
    /**
     * Used both as the login and the AccountManager account name, and passed twice to
     * registerParent.
     */
    private String mEmailAddress;
    private String mPassword;


    /**
     * Each operation field is set when its request starts and cleared in update when its response
     * arrives. While one is non-null, the code that would start the same request again is skipped.
     */
    private RegisterOperation mRegisterOperation;
    private LoginOperation mLoginOperation;
    private DeviceIdOperation mDeviceIdOperation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_step2);


        // getExtras returns null when the intent carries no extras; both credential fields then
        // stay null and the emptiness check below redirects.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.containsKey("extra_email")) {
                mEmailAddress = bundle.getString("extra_email");
            }

            if (bundle.containsKey("extra_password")) {
                mPassword = bundle.getString("extra_password");
            }
        }

        //Pan the window so the focused field stays visible above the keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // finish() does not leave onCreate, so the view binding and listener setup below still run
        // before the activity closes.
        if (TextUtils.isEmpty(mEmailAddress) || TextUtils.isEmpty(mPassword)) {
            showToast("Email address or password has not been entered correctly", Toast.LENGTH_LONG);
            Intent intent = new Intent(this, SignupStep1Activity.class);
            startActivity(intent);
            finish();
        }

        mFirstNameEntry = (EditText)findViewById(R.id.first_name_entry);
        mLastNameEntry = (EditText)findViewById(R.id.last_name_entry);
        mAccountTypeSpinnerContainer = (LinearLayout)findViewById(R.id.account_type_spinner_container);
        mAccountTypeSpinner = (Spinner)findViewById(R.id.account_type_spinner);
        mAgeUsageInfoButton = (ImageView)findViewById(R.id.age_usage_info);
        mAgeEntry = (EditText)findViewById(R.id.age_entry);
        mContinueBtn = (Button)findViewById(R.id.continue_btn);

        // These helpers dereference the fields bound just above, so they must run after the
        // findViewById calls.
        setupTypefaces();
        setupAccountTypeSpinner();
        setupAgeUsageInfoButton();

        clearErrors();

        mContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate resets mError and mFocusView itself, so errors from an earlier tap do
                // not carry over.
                validate();

                if (mError) {
                    // There was an error; don't attempt registration and focus the first
                    // form field with an error.
                    if (mFocusView != null) {
                        mFocusView.requestFocus();
                    }
                } else {
                    String firstName = mFirstNameEntry.getText().toString();
                    String lastName = mLastNameEntry.getText().toString();
                    // The spinner's adapter holds the Strings from mAccountTypeSpinnerData, so
                    // this cast holds for its items.
                    String spinnerValue = ((String) mAccountTypeSpinner.getSelectedItem()).toLowerCase();

                    if (spinnerValue.equals("parent")) {


                        showProgressBar();

                        // A second tap while registration is pending shows the progress bar again
                        // but sends no new request.
                        if (mRegisterOperation == null) {
                            mRegisterOperation = new RegisterOperation(SignupStep2Activity.this);
                            mRegisterOperation.attach(SignupStep2Activity.this);
                            mRegisterOperation.registerParent(firstName,
                                                              lastName,
                                                              mEmailAddress,
                                                              mEmailAddress,
                                                              mPassword,
                                                              null);
                        }
                    } else {
                        // Non-parent accounts hand the credentials, names and account type to step
                        // 3 without finishing this screen.
                        Intent intent = new Intent(SignupStep2Activity.this, SignupStep3Activity.class);
                        Bundle extras = new Bundle();

                        extras.putString("extra_email", mEmailAddress);
                        extras.putString("extra_password", mPassword);
                        extras.putString(EXTRA_FIRST_NAME, firstName);
                        extras.putString(EXTRA_LAST_NAME, lastName);
                        extras.putString(EXTRA_ACCOUNT_TYPE, spinnerValue);
                        intent.putExtras(extras);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void update(Object o) {

        // Set only by the final steps: a device id in the LoginResponse, or a DeviceIdResponse
        // without error. Register and login responses alone never end the flow.
        boolean success = false;

        //Step 1 - get the RegisterResponse
        if (o instanceof RegisterResponse) {
            //Detach the observer so we don't leak it
            mRegisterOperation.detach(this);
            // Clearing the field lets a later tap on continue start a fresh registration after a
            // failed one.
            mRegisterOperation = null;

            RegisterResponse response = (RegisterResponse)o;

            // On a registration error the user stays on this form with the reason shown, and no
            // login is attempted.
            if (response.error) {
                hideProgressBar();
                showErrorAlert(response.reason);
            } else {
                //Step 2 - attempt to login after successful registration
                //It will fire the update method and returned value will be a LoginResponse
                if (mLoginOperation == null) {
                    mLoginOperation = new LoginOperation(SignupStep2Activity.this);
                    mLoginOperation.attach(SignupStep2Activity.this);
                    mLoginOperation.login(mEmailAddress, mPassword);
                }
            }
        }

        //Step 3 - get LoginResponse
        if (o instanceof LoginResponse) {
            //Detach the observer so we don't leak it
            mLoginOperation.detach(this);
            mLoginOperation = null;

            LoginResponse response = (LoginResponse)o;

            if (response.error) {
                //An error has occurred - show the message to the user and
                //remain on this screen to allow them to try again
                hideProgressBar();
                showErrorAlert(response.reason);
            } else {
                // Runs before any of the new user's data below is written.
                DataUtils.clearAll(this);


                //Step 4 - Open the SharedPreferences editor and add all of the user data
                final SageSharedPreferences sharedPreferences = getSharedPreferences();
                // These setters and the school values further down are written together by the
                // apply() call after Step 7.
                sharedPreferences.setAccountType(response.accountType);
                sharedPreferences.setAllowedAccess(response.allowedAccess);
                sharedPreferences.setUserName(response.userName);
                sharedPreferences.setUsername(response.userUsername);
                sharedPreferences.setEmailVerified(response.emailVerified);
                sharedPreferences.setUserProfileImagePath(response.userProfileImagePath);
                sharedPreferences.setIsManager(response.isManager);

                //Save the credentials object - it contains the Access and Refresh tokens
                response.credentials.save();

                //Step 5 - create bundle and use it to set the AccountManager result
                final Bundle bundle = new Bundle();
                // The result bundle names the account by email under type "com.ixtador" and
                // carries the new access token.
                final AccountManager am = AccountManager.get(this);
                bundle.putString(AccountManager.KEY_ACCOUNT_NAME, mEmailAddress);
                bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.ixtador");
                bundle.putString(AccountManager.KEY_AUTHTOKEN, response.credentials.getAccessToken());
                setAccountAuthenticatorResult(bundle);

                //Step 6 - Add or update the credentials for the Account Manager
                final Account account = new Account(mEmailAddress, "com.ixtador");

                // addAccountExplicitly returns false when the account cannot be added, for example
                // when it already exists. The loop then updates the password and token on each
                // existing "com.ixtador" account whose name matches the email ignoring case.
                if (!am.addAccountExplicitly(account, mPassword, null)) {
                    try {
                        for (Account innerAccount : am.getAccountsByType("com.ixtador")) {
                            if (innerAccount.name.equalsIgnoreCase(mEmailAddress)) {
                                am.setPassword(innerAccount, mPassword);
                                am.setAuthToken(innerAccount, "com.ixtador", response.credentials.getAccessToken());
                            }
                        }
                    } catch (SecurityException e) {
                        // AccountManager throws SecurityException when the caller may not manage
                        // this account type; it is only logged and the rest of the login handling
                        // continues.
                        SageLog.e(e.getMessage());
                    }
                } else {
                    am.setAuthToken(account, "com.ixtador", response.credentials.getAccessToken());
                }

                //Step 7 - save school
                if (response.school != null) {
                    response.school.save();
                    sharedPreferences.setNutritionProgram(response.school.getNutritionProgram());

                    // The school id is stored for parent accounts only; other account types keep
                    // only the nutrition program.
                    if (response.accountType.equals("parent")) {
                        sharedPreferences.setParentSchoolId(response.school.getId());
                    }
                }

                // Commits every preference set since Step 4 in one call.
                sharedPreferences.apply();

                //Step 8 - save students
                if (response.students != null && response.students.size() > 0) {
                    for (Student student : response.students) {
                        student.save();
                    }
                }

                //Step 9 - save the device id or send it to our server
                if (response.deviceId != null) {
                    //a device id already exists for the user
                    //save the id and that is all that is needed
                    DeviceId.saveDeviceId(this, response.deviceId);
                    success = true;
                } else if (mDeviceIdOperation == null) {
                    // Only reached when the LoginResponse has no device id and no device id
                    // request is pending; success stays false until its DeviceIdResponse arrives.
                    DeviceId sageDeviceId = new DeviceId(this);
                    mDeviceIdOperation = new DeviceIdOperation(this);
                    mDeviceIdOperation.attach(this);
                    mDeviceIdOperation.setDeviceId(sageDeviceId.getDeviceId());
                }
            }
        }

        // Last step of the chain, reached only after the device id request started in the login
        // branch.
        if (o instanceof DeviceIdResponse) {
            //Detach the observer so we don't leak it
            mDeviceIdOperation.detach(this);
            mDeviceIdOperation = null;

            DeviceIdResponse response = (DeviceIdResponse)o;

            // On failure the user has already been logged in and stored above, but the screen
            // stays open with the error.
            if (response.error) {
                hideProgressBar();
                showErrorAlert(response.reason);
            } else {
                success = true;
            }
        }

        // Reached either straight from a LoginResponse that carried a device id or from a
        // successful DeviceIdResponse. The screen is finished so back navigation skips it.
        if (success) {
            //Hide progress bar
            hideProgressBar();
            startOnBoardingActivity(true);
            finish();
        }
    }

    private void setupTypefaces() {

        TextView setUpText = (TextView)findViewById(R.id.set_up_text);
        TextView firstNameText = (TextView)findViewById(R.id.first_name_text);
        TextView lastNameText = (TextView)findViewById(R.id.last_name_text);
        TextView accountTypeText = (TextView)findViewById(R.id.account_type_text);
        TextView ageText = (TextView)findViewById(R.id.age_text);

        // Lato regular is used for labels and entry fields, Lato light for the continue button,
        // and Raleway for the heading.
        Typeface typeface = TypefaceFactory.getTypeface(SignupStep2Activity.this, TypefaceFactory.TypefaceOption.LATO_REGULAR);
        Typeface typeface2 = TypefaceFactory.getTypeface(SignupStep2Activity.this, TypefaceFactory.TypefaceOption.LATO_LIGHT);



        setUpText.setTypeface(TypefaceFactory.getTypeface(SignupStep2Activity.this, TypefaceFactory.TypefaceOption.RALEWAY_REGULAR));
        firstNameText.setTypeface(typeface);
        lastNameText.setTypeface(typeface);
        accountTypeText.setTypeface(typeface);
        ageText.setTypeface(typeface);
        mFirstNameEntry.setTypeface(typeface);
        mLastNameEntry.setTypeface(typeface);
        mAgeEntry.setTypeface(typeface);
        mContinueBtn.setTypeface(typeface2);


    }

    private void setupAccountTypeSpinner() {

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
                                                                 android.R.layout.simple_spinner_item,
                                                                 mAccountTypeSpinnerData);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAccountTypeSpinner.setAdapter(spinnerAdapter);

        // Clicking anywhere on the container row opens the spinner's dropdown, not just the
        // spinner itself.
        mAccountTypeSpinnerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAccountTypeSpinner.performClick();
            }
        });
    }

    private void setupAgeUsageInfoButton() {

        mAgeUsageInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Explains why age is asked; the alert has no effect on validation.
                showAlert("Notice", "We do not collect information about your age. " +
                        "This information is used to determine your eligibility to register");
            }
        });
    }

    /**
     * Fields are checked from the bottom up: age, last name, first name. mFocusView therefore ends
     * on the topmost field with an error. For example, with both first name and age empty, focus
     * goes to first name.
     */
    private void validate() {
        mFocusView = null;
        mError = false;
        String firstNameEntryEditText = mFirstNameEntry.getText().toString();
        String lastNameEntryEditText = mLastNameEntry.getText().toString();
        String ageEntryEditText = mAgeEntry.getText().toString();

        if (TextUtils.isEmpty(ageEntryEditText)) {
            mAgeEntry.setError(getString(R.string.error_required));
            mFocusView = mAgeEntry;
            mError = true;
        }

        if (!mError) {
            // The age check only runs when age is non-empty. An age under 13 sets mError and shows
            // an alert but sets no field error or focus. With names filled and age "12", the
            // handler therefore focuses nothing.
            if (!coppaCheck(ageEntryEditText)) {
                mError = true;
            }
        }

        if (TextUtils.isEmpty(lastNameEntryEditText)) {
            mLastNameEntry.setError(getString(R.string.error_required));
            mFocusView = mLastNameEntry;
            mError = true;
        }

        if (TextUtils.isEmpty(firstNameEntryEditText)) {
            mFirstNameEntry.setError(getString(R.string.error_required));
            mFocusView = mFirstNameEntry;
            mError = true;
        }
    }

    private void clearErrors() {
        // Called once from onCreate so the form starts with no field errors shown.
        mFirstNameEntry.setError(null);
        mLastNameEntry.setError(null);
        mAgeEntry.setError(null);
    }

    /**
     * COPPA (Children's Online Privacy Protection Act)
     * This method makes sure that we are giving the age field due
     * diligence. If the user enters an age that is less than 13 then
     * we will display a dialog indicating that she is too young to
     * register and we dont collect data from users who are under the age of 13
     * @param ageEntryValue String - users raw input
     * @return true if age is > 13 or age == 13, false otherwise
     */
    private boolean coppaCheck(String ageEntryValue) {
        // Example traces: "13" parses and returns true. "12" shows the too-young alert and returns
        // false. "-5" also parses and is rejected as under 13. "abc", or a value beyond int range
        // such as "99999999999", throws NumberFormatException and gets the number error instead.
        boolean retVal = false;

        try {
            int age = Integer.parseInt(ageEntryValue);

            if (age < SIGN_UP_AGE) {
                showAlert("We're Sorry", "You must be 13 or older to register");
            } else {
                retVal = true;
            }
        } catch (NumberFormatException e) {
            //The age entry should only ever be able to be numbers
            mAgeEntry.setError("The age entered must be a number");
            // Lets the continue handler move focus to the age field, which the too-young branch
            // does not do.
            mFocusView = mAgeEntry;
        }

        return retVal;
    }
}
