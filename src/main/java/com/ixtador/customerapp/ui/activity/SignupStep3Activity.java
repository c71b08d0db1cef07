/*
 * Runs the last signup step and the school-change screen. The user searches for schools by zip
 * code, or by name when the manager flag is set, picks one from the result list, and taps finish.
 * The intent extras choose what finish does. With a student id or the search-only flag, it saves a
 * student-school link through StudentSchoolOperation. Otherwise it registers an account, logs in,
 * stores the login data and an AccountManager account, and requests a device id if the server sent
 * none. Every operation reports back through update(), which branches on the response type and
 * ends by returning RESULT_OK or opening onboarding.
 */
package com.ixtador.customerapp.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.orm.SugarRecord;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.SageLog;
import com.ixtador.customerapp.authentication.AccountAuthenticatorActivity;
import com.ixtador.customerapp.datamodel.AllergenProfile;
import com.ixtador.customerapp.datamodel.Credentials;
import com.ixtador.customerapp.datamodel.Menu;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.datamodel.SchoolContact;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.network.networkmodel.deviceId.DeviceIdResponse;
import com.ixtador.customerapp.network.networkmodel.findschool.FindSchoolResponse;
import com.ixtador.customerapp.network.networkmodel.login.LoginResponse;
import com.ixtador.customerapp.network.networkmodel.register.RegisterResponse;
import com.ixtador.customerapp.network.networkmodel.studentschool.StudentSchoolResponse;
import com.ixtador.customerapp.operations.DeviceIdOperation;
import com.ixtador.customerapp.operations.FindSchoolForNameOperation;
import com.ixtador.customerapp.operations.FindSchoolForZipOperation;
import com.ixtador.customerapp.operations.LoginOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.operations.RegisterOperation;
import com.ixtador.customerapp.operations.StudentSchoolOperation;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.SchoolCardView;
import com.ixtador.customerapp.ui.adapter.SelectSchoolAdapter;
import com.ixtador.customerapp.ui.typeface.TypefaceFactory;
import com.ixtador.customerapp.utils.DataUtils;
import com.ixtador.customerapp.utils.PushNotificationUtils;
import com.ixtador.customerapp.utils.ViewUtils;
import com.ixtador.sagepushnotification.DeviceId;

import java.util.List;

/**
 * Extends AccountAuthenticatorActivity so the login branch can pass an account result to
 * setAccountAuthenticatorResult. As an OperationObserver, it receives every network result in
 * update().
 */
public class SignupStep3Activity extends AccountAuthenticatorActivity implements OperationObserver {

    /**
     * Intent extra keys read in onCreate. A student id here makes finish link that existing
     * student to the chosen school instead of registering a new account.
     */
    public static final String EXTRA_STUDENT_ID = "new_student_id";
    public static final String EXTRA_PARENT_SCHOOL = "parent_school";
    public static final String EXTRA_MANAGER_SCHOOL = "manager_school";
    /**
     * When true, finish takes the student-school path even if no student id was passed.
     */
    public static final String EXTRA_SEARCH_ONLY = "search_only";

    private ImageView mSageLogo;
    private LinearLayout mPageTitle;
    private TextView mSearchDirectionsText;
    private EditText mSchoolEntry;
    private ImageView mSearchBtn;
    private ListView mSchoolList;
    private SelectSchoolAdapter mSchoolAdapter;
    /**
     * Both are set by validate(): mError is true when the query breaks a rule, and mFocusView is
     * then the entry field to focus.
     */
    private View mFocusView;
    private boolean mError;

    /**
     * Card holding the School picked from the list. The finish handler and the
     * StudentSchoolResponse branch both read the school back from this card.
     */
    private SchoolCardView mSelectedSchool;

    private Button mFinishBtn;

    private FindSchoolForZipOperation mFindSchoolForZipOperation;
    private FindSchoolForNameOperation mFindSchoolForNameOperation;
    private RegisterOperation mRegisterOperation;
    private LoginOperation mLoginOperation;
    private DeviceIdOperation mDeviceIdOperation;
    private StudentSchoolOperation mStudentSchoolOperation;

    /**
     * -1 means no existing student was passed. Unless search-only is set, finish then goes down
     * the register path.
     */
    private long mStudentId = -1;
    private boolean mParentSchool = false;
    private boolean mManagerSchool = false;
    private boolean mSearchOnly = false;
    /**
     * Set when the chosen school lacks Performance Spotlight and an allergen profile's spotlight
     * filter was deleted. It selects the longer toast text.
     */
    private boolean mPerformanceSpotlightCleared = false;

    //account info
    private String mFirstName;
    /**
     * These come from the earlier signup steps. The email is passed in two argument positions when
     * registering, and the email and password later become the AccountManager account name and
     * password.
     */
    private String mLastName;
    private String mEmailAddress;
    private String mPassword;
    private String mAccountType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_step3);

        // Pans the window to keep the focused entry visible above the keyboard instead of resizing
        // the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Every extra is optional, and an absent key keeps the field default: null strings,
        // student id -1 and false flags.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("extra_first_name")) {
                mFirstName = extras.getString("extra_first_name");
            }
            if (extras.containsKey("extra_last_name")) {
                mLastName = extras.getString("extra_last_name");
            }
            if (extras.containsKey("extra_email")) {
                mEmailAddress = extras.getString("extra_email");
            }
            if (extras.containsKey("extra_password")) {
                mPassword = extras.getString("extra_password");
            }
            if (extras.containsKey("extra_account_type")) {
                mAccountType = extras.getString("extra_account_type");
            }

            if (extras.containsKey(EXTRA_STUDENT_ID)) {
                mStudentId = extras.getLong(EXTRA_STUDENT_ID);
                // getStudent() is what the finish and update paths read, so it is this student.
                student = Student.findById(Student.class, mStudentId);
            }
            if (extras.containsKey(EXTRA_PARENT_SCHOOL)) {
                mParentSchool = extras.getBoolean(EXTRA_PARENT_SCHOOL);
            }
            if (extras.containsKey(EXTRA_MANAGER_SCHOOL)) {
                mManagerSchool = extras.getBoolean(EXTRA_MANAGER_SCHOOL);
            }
            if (extras.containsKey(EXTRA_SEARCH_ONLY)) {
                mSearchOnly = extras.getBoolean(EXTRA_SEARCH_ONLY);
            }
        }

        mSageLogo = (ImageView) findViewById(R.id.sagelogo);
        mPageTitle = (LinearLayout) findViewById(R.id.page_title);
        mSearchDirectionsText = (TextView) findViewById(R.id.search_directions_text);
        mSchoolEntry = (EditText) findViewById(R.id.school_entry);
        mSearchBtn = (ImageView) findViewById(R.id.search_btn);
        mSchoolList = (ListView) findViewById(R.id.school_list);
        mSelectedSchool = (SchoolCardView) findViewById(R.id.selected_school);
        mFinishBtn = (Button) findViewById(R.id.finish_btn);

        // Managers search by name, so only the literal substring "zip code" in the layout's
        // directions is replaced. If that text is missing, the directions stay as they are.
        if (mManagerSchool) {
            String newDirectionsText = mSearchDirectionsText.getText().toString();
            newDirectionsText = newDirectionsText.replace("zip code", "name");
            mSearchDirectionsText.setText(newDirectionsText);
        }

        setupTypefaces();
        clearError();

        // The first tap on the entry hides the logo, title and finish button to make room for
        // results. The listener clears itself so the collapse happens only once.
        mSchoolEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSchoolEntry.setOnClickListener(null);
                        collapseUI();
                    }
                });
            }
        });

        // The keyboard's search action runs the same search as the icon. Other actions return
        // false so the default handling still happens.
        mSchoolEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchForSchool();
                    return true;
                }
                return false;
            }
        });

        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchForSchool();
            }
        });

        // Picking a row fills the card with the logo, the name and "City, State", hides the list
        // and shows finish. A later search result hides the card and finish again.
        mSchoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                School selectedSchool = mSchoolAdapter.getItem(position);
                mSelectedSchool.setSchool(selectedSchool);
                mSelectedSchool.setSchoolLogo(selectedSchool.getLogoPath());
                mSelectedSchool.setSchoolName(selectedSchool.getName());
                String fullAddress = selectedSchool.getCity() + ", " + selectedSchool.getState();
                mSelectedSchool.setSchoolLocation(fullAddress);
                mSchoolList.setVisibility(View.GONE);
                mSelectedSchool.setVisibility(View.VISIBLE);
                mFinishBtn.setVisibility(View.VISIBLE);
            }
        });

        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedSchool != null) {
                    School school = mSelectedSchool.getSchool();
                    if (school != null) {
                        showProgressBar();
                        // Links an existing student, or runs search-only mode. If getStudent()
                        // returns null, -1 is sent as the student id.
                        if (mStudentId != -1 || mSearchOnly) {
                            final Student newStudent = getStudent();
                            mStudentSchoolOperation = new StudentSchoolOperation(SignupStep3Activity.this);
                            mStudentSchoolOperation.attach(SignupStep3Activity.this);
                            mStudentSchoolOperation.saveStudentSchool((newStudent!=null) ?
                                    newStudent.getId() : -1, school.getId());
                        } else {
                            // Registration for a new account. The "student" type uses
                            // registerStudent with -1 as the last argument, and any other type
                            // string goes to registerUser unchanged. A successful reply leads to a
                            // login in update().
                            mRegisterOperation = new RegisterOperation(SignupStep3Activity.this);
                            mRegisterOperation.attach(SignupStep3Activity.this);
                            if (mAccountType.equals("student")) {
                                mRegisterOperation.registerStudent(mFirstName,
                                        mLastName, mEmailAddress, mEmailAddress, mPassword, null, school.getId(), -1);
                            } else {
                                mRegisterOperation.registerUser(mFirstName,
                                        mLastName, mEmailAddress, mEmailAddress, mPassword, null, school.getId(), mAccountType);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * This single callback serves all operations. It first detaches and clears the search,
     * register, login and device-id operations. Because of that, a step that starts a follow-up
     * (register to login, login to device id) always creates a fresh operation below. It then
     * handles the response by its type.
     */
    @Override
    public void update(Object data) {
        if (mFindSchoolForZipOperation != null) {
            mFindSchoolForZipOperation.detach(this);
            mFindSchoolForZipOperation = null;
        }
        if (mFindSchoolForNameOperation != null) {
            mFindSchoolForNameOperation.detach(this);
            mFindSchoolForNameOperation = null;
        }
        if (mRegisterOperation != null) {
            mRegisterOperation.detach(this);
            mRegisterOperation = null;
        }
        if (mLoginOperation != null) {
            mLoginOperation.detach(this);
            mLoginOperation = null;
        }
        if (mDeviceIdOperation != null) {
            mDeviceIdOperation.detach(this);
            mDeviceIdOperation = null;
        }
        // A null result means an operation returned no response. The progress bar is hidden and
        // the entry and search button are re-enabled so the user can try again.
        if (data == null) {
            hideProgressBar();
            showErrorAlert("An error occured while searching for locations");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSchoolEntry.setEnabled(true);
                    mSearchBtn.setEnabled(true);
                }
            });
            return;
        }

        // Set by a login that already carried a device id or by a successful device-id response.
        // It is checked at the end to open onboarding.
        boolean openMainActivity = false;

        // For search results, the screen always goes back to the list view with input enabled. It
        // then shows either the server's reason or the new school list.
        if (data instanceof FindSchoolResponse) {
            final FindSchoolResponse findSchoolResponse = (FindSchoolResponse) data;
            hideProgressBar();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSelectedSchool.setVisibility(View.GONE);
                    mFinishBtn.setVisibility(View.GONE);
                    mSchoolList.setVisibility(View.VISIBLE);
                    mSchoolEntry.setEnabled(true);
                    mSearchBtn.setEnabled(true);
                }
            });
            if (findSchoolResponse.error) {
                showErrorAlert(findSchoolResponse.reason);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        populateListView(findSchoolResponse.schools);
                    }
                });
            }
        }
        // After a successful registration, the app logs in with the same email and password. The
        // reply returns here as a LoginResponse.
        if (data instanceof RegisterResponse) {
            RegisterResponse registerResponse = (RegisterResponse) data;
            if (registerResponse.error) {
                hideProgressBar();
                showErrorAlert(registerResponse.reason);
            } else {
                if (mLoginOperation == null) {
                    mLoginOperation = new LoginOperation(this);
                    mLoginOperation.attach(this);
                    mLoginOperation.login(mEmailAddress, mPassword);
                }
            }
        }
        // This operation is not cleared at the top of update(), so it is detached here before its
        // result is used.
        if (data instanceof StudentSchoolResponse) {
            if (mStudentSchoolOperation != null) {
                mStudentSchoolOperation.detach(this);
                mStudentSchoolOperation = null;
            }
            StudentSchoolResponse createStudentSchoolResponse = (StudentSchoolResponse) data;
            hideProgressBar();
            if (createStudentSchoolResponse.error) {
                showErrorAlert(createStudentSchoolResponse.reason);
            } else {
                //disconnect from other school if changing schools
                if (mParentSchool || getStudent() == null) {
                    // This branch runs for a parent's own school or when no student record exists.
                    // Non-parents delete all cached school contacts, schools, menu items and menus
                    // and relock nutrition. Parents instead store the chosen school's id as their
                    // parent school.
                    SageSharedPreferences prefs = getSharedPreferences();
                    if (!getUserController().isParent()) {
                        //get rid of the previous school's data
                        SugarRecord.deleteAll(SchoolContact.class);
                        SugarRecord.deleteAll(School.class);
                        SugarRecord.deleteAll(MenuItem.class);
                        SugarRecord.deleteAll(Menu.class);
                        prefs.setNutritionUnlocked(false);
                        prefs.commit();
                    } else {
                        prefs.setParentSchoolId(mSelectedSchool.getSchool().getId());
                        prefs.commit();
                    }
                    // If the new school lacks Performance Spotlight, the filter is removed from
                    // the logged-in party's allergen profile, but only when both the credentials
                    // and the profile exist.
                    if (!mSelectedSchool.getSchool().hasPerformanceSpotlight()) {
                        Credentials credentials = Credentials.getCredentials();
                        if (credentials != null) {
                            AllergenProfile allergenProfile = AllergenProfile.findByPartyId(credentials.getPartyId());
                            if (allergenProfile != null) {
                                allergenProfile.deletePerformanceSpotlight();
                                mPerformanceSpotlightCleared = true;
                            }
                        }
                    }
                    // Saved after any deleteAll above, so the newly chosen school is not removed
                    // by that wipe.
                    mSelectedSchool.getSchool().save();
                } else {
                    // For an existing student, the school is saved before being set on the
                    // student. The preferred menu id is reset to -1, and that student's own
                    // spotlight filter is cleared if the new school lacks the feature.
                    final Student newStudent = getStudent();
                    mSelectedSchool.getSchool().save();
                    newStudent.setSchool(mSelectedSchool.getSchool());
                    newStudent.setPreferredMenuId(-1L);
                    newStudent.save();
                    if (!mSelectedSchool.getSchool().hasPerformanceSpotlight()) {
                        AllergenProfile allergenProfile = AllergenProfile.findByPartyId(newStudent.getPartyId());
                        if (allergenProfile != null) {
                            allergenProfile.deletePerformanceSpotlight();
                            mPerformanceSpotlightCleared = true;
                        }
                    }
                }

                final String message = mPerformanceSpotlightCleared ? "School Saved And Performance Spotlight Filter Cleared" : "School Saved" ;

                // Finishing with RESULT_OK tells the caller a school was saved. The toast names
                // the spotlight clearing only when it happened.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(message, Toast.LENGTH_LONG);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            }
        }
        if (data instanceof LoginResponse) {
            LoginResponse loginResponse = (LoginResponse) data;
            if (loginResponse.error) {
                hideProgressBar();
                showErrorAlert(loginResponse.reason);
            } else {
                // DataUtils.clearAll runs before anything from this login is saved, so that
                // clearing cannot remove the credentials, preferences and schools stored next.
                DataUtils.clearAll(this);

                loginResponse.credentials.save();

                SageSharedPreferences preferences = getSharedPreferences();

                // The account type is overwritten only when the server sends one. The other
                // profile fields are stored as received, nulls included.
                if (loginResponse.accountType != null) {
                    preferences.setAccountType(loginResponse.accountType);
                }
                preferences.setUserName(loginResponse.userName);
                preferences.setUsername(loginResponse.userUsername);
                preferences.setUserEmail(loginResponse.userEmail);
                preferences.setEmailVerified(loginResponse.emailVerified);
                preferences.setUserProfileImagePath(loginResponse.userProfileImagePath);
                preferences.setAllowedAccess(loginResponse.allowedAccess);
                preferences.setIsManager(loginResponse.isManager);

                // For a parent with students, each student's school and its contacts are saved,
                // and the student gets the school's id before being saved. With several students,
                // the nutrition program preference ends up as the last school's.
                if ("parent".equals(loginResponse.accountType) && (loginResponse.students != null && loginResponse.students.size() > 0)) {
                    // case: PARENT. loop through all students saving to db. Save school associated with each one.
                    for (Student student : loginResponse.students) {
                        if (student.getSchool() != null) {
                            School school = student.getSchool();
                            school.save();

                            preferences.setNutritionProgram(school.getNutritionProgram());

                            if (school.contacts != null && school.contacts.size() > 0) {
                                for (SchoolContact contact : school.contacts) {
                                    contact.setSchoolId(school.getId());
                                    contact.save();
                                }
                            }
                            student.setSchoolId(school.getId());
                        }
                        student.save();
                    }
                } else {
                    // case: MANAGER or STUDENT
                    if (loginResponse.accountType != null && !loginResponse.accountType.isEmpty() && loginResponse.school != null) {
                        // Managers and students store the single school from the response, with
                        // its contacts linked by the school's id. Nothing is stored if the account
                        // type is empty or no school came back.
                        School school = loginResponse.school;

                        school.save();

                        preferences.setNutritionProgram(school.getNutritionProgram());

                        if (school.contacts != null && school.contacts.size() > 0) {
                            for (SchoolContact contact : school.contacts) {
                                contact.setSchoolId(school.getId());
                                contact.save();
                            }
                        }
                    }
                }
                // A single apply() persists all the preference edits made above.
                preferences.apply();

                // Create AccountManager account and authtoken
                final String name = mEmailAddress;
                final String password = mPassword;

                // The result bundle carries the email as account name, the fixed account type and
                // the access token back to whoever started this authenticator activity.
                Bundle result = new Bundle();
                AccountManager accountManager = AccountManager.get(this);

                final String accountType = "com.ixtador";
                result.putString(AccountManager.KEY_ACCOUNT_NAME, name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                result.putString(AccountManager.KEY_AUTHTOKEN, loginResponse.credentials.getAccessToken());
                setAccountAuthenticatorResult(result);

                final Account accountManagerAccount = new Account(name, accountType);

                // If the account already exists, update its password and token instead
                if (!accountManager.addAccountExplicitly(accountManagerAccount, password, null)) {
                    // A false return from addAccountExplicitly is treated as an existing account.
                    // Every account of this type whose name matches the email, ignoring case, gets
                    // the new password and token. A SecurityException is only logged, and login
                    // continues.
                    try {
                        for (Account accountManagerAccountToCheck : accountManager.getAccountsByType(accountType)) {
                            if (accountManagerAccountToCheck.name.equalsIgnoreCase(name)) {
                                accountManager.setPassword(accountManagerAccountToCheck, password);
                                accountManager.setAuthToken(accountManagerAccountToCheck, accountType, loginResponse.credentials.getAccessToken());
                            }
                        }
                    } catch (SecurityException e) {
                        SageLog.e(e.getMessage());
                    }
                } else {
                    // For a new account, the token is stored with the account type also used as
                    // the token type.
                    accountManager.setAuthToken(accountManagerAccount, accountType, loginResponse.credentials.getAccessToken());
                }

                PushNotificationUtils.connectToPushServer(this);

                // If the server already holds a device id, it is saved locally and onboarding
                // opens now. Otherwise the local device id is sent, and onboarding waits for the
                // DeviceIdResponse.
                if (loginResponse.deviceId != null) {
                    DeviceId.saveDeviceId(this, loginResponse.deviceId);
                    openMainActivity = true;
                } else {
                    if (mDeviceIdOperation == null) {
                        DeviceId deviceId = new DeviceId(this);
                        mDeviceIdOperation = new DeviceIdOperation(this);
                        mDeviceIdOperation.attach(this);
                        mDeviceIdOperation.setDeviceId(deviceId.getDeviceId());
                    }
                }
            }
        }
        if (data instanceof DeviceIdResponse) {
            DeviceIdResponse deviceIdResponse = (DeviceIdResponse) data;
            if (deviceIdResponse.error) {
                hideProgressBar();
                showErrorAlert(deviceIdResponse.reason);
            } else {
                openMainActivity = true;
            }
        }

        // Reached only from the login or device-id paths, never after a search, register or
        // student-school result.
        if (openMainActivity) {
            hideProgressBar();
            startOnBoardingActivity(true);
            finish();
        }
    }

    /**
     * Applies the three fonts from TypefaceFactory to the headings, the directions and the finish
     * button.
     */
    private void setupTypefaces() {
        TextView setUpText = (TextView) findViewById(R.id.set_up_text);
        TextView schoolText = (TextView) findViewById(R.id.school_text);

        Typeface latoRegular = TypefaceFactory.getTypeface(this, TypefaceFactory.TypefaceOption.LATO_REGULAR);
        Typeface latoLight = TypefaceFactory.getTypeface(this, TypefaceFactory.TypefaceOption.LATO_LIGHT);
        Typeface ralewayRegular = TypefaceFactory.getTypeface(this, TypefaceFactory.TypefaceOption.RALEWAY_REGULAR);

        setUpText.setTypeface(ralewayRegular);
        mSearchDirectionsText.setTypeface(latoLight);
        schoolText.setTypeface(latoRegular);
        mFinishBtn.setTypeface(latoLight);
    }

    /**
     * Hides the header and finish button and sets the directions text's top margin to 48dp,
     * converted to pixels for this screen.
     */
    private void collapseUI() {
        mFinishBtn.setVisibility(View.GONE);
        mSageLogo.setVisibility(View.GONE);
        mPageTitle.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mSearchDirectionsText.getLayoutParams();
        params.topMargin = (int)ViewUtils.dpToPx(getResources(), 48);
    }

    /**
     * If validation fails, the method only focuses the entry. Otherwise it disables input, shows
     * progress and starts a name or zip search depending on the manager flag. update() enables the
     * input again.
     */
    private void searchForSchool() {
        validate();
        if (mError) {
            mFocusView.requestFocus();
        } else {
            if (mFindSchoolForZipOperation == null) {
                mSchoolEntry.setEnabled(false);
                mSearchBtn.setEnabled(false);
                showProgressBar();
                String query = mSchoolEntry.getText().toString();
                if (mManagerSchool) {
                    mFindSchoolForNameOperation = new FindSchoolForNameOperation(this);
                    mFindSchoolForNameOperation.attach(this);
                    mFindSchoolForNameOperation.findSchool(query);
                } else {
                    mFindSchoolForZipOperation = new FindSchoolForZipOperation(this);
                    mFindSchoolForZipOperation.attach(this);
                    mFindSchoolForZipOperation.findSchool(query);
                }
            }
        }
    }

    /**
     * The first failing rule wins. An empty query fails. Managers need at least 3 characters and
     * everyone else at least 5. For example, "9021" fails a zip search but passes a name search,
     * and "90210" passes both.
     */
    private void validate() {
        mError = false;
        mFocusView = null;

        String query = mSchoolEntry.getText().toString();
        if (TextUtils.isEmpty(query)) {
            mSchoolEntry.setError("You must enter a zip code");
            mFocusView = mSchoolEntry;
            mError = true;
        } else if (mManagerSchool && query.length() < 3) {
            mSchoolEntry.setError("The school name entered must be at least 3 characters long");
            mFocusView = mSchoolEntry;
            mError = true;
        } else if (!mManagerSchool && (query.length() < 5)) {
            mSchoolEntry.setError(getString(R.string.error_name_length));
            mFocusView = mSchoolEntry;
            mError = true;
        }
    }

    /**
     * Removes any error message left on the entry field.
     */
    private void clearError() {
        mSchoolEntry.setError(null);
    }

    /**
     * A new adapter replaces the old one on each search, so the list shows only the latest
     * results. update() calls this on the UI thread.
     */
    private void populateListView(List<School> schools) {
        mSchoolAdapter = new SelectSchoolAdapter(this, schools);
        mSchoolList.setAdapter(mSchoolAdapter);
    }
}
