/*
 * Lets a parent manage one stored child record: name, profile image, student ID number, school,
 * account access, pending access requests and removal of the account. onCreate loads the Student
 * by the id in the intent extras, binds the views and calls initialize, which fills every section
 * from the stored record. Each action sends a network request through a handler or an operation,
 * and its callback updates the local record and hops back to the main thread before touching
 * views. ViewSwitchers flip to a busy view when a request starts and flip back when it ends, so
 * each start needs exactly one matching flip. mStudent is shared by all callbacks and is
 * dereferenced by most actions.
 */
package com.ixtador.customerapp.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.SageLog;
import com.ixtador.customerapp.controller.createchild.CreateExisting;
import com.ixtador.customerapp.datamodel.MKSAccount;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.datamodel.StudentAccountAccessRequest;
import com.ixtador.customerapp.network.handler.student.StudentDeleteHandler;
import com.ixtador.customerapp.network.handler.student.StudentUpdateHandler;
import com.ixtador.customerapp.network.networkmodel.requestexistingstudent.RequestExistingStudentResponse;
import com.ixtador.customerapp.network.networkmodel.student.StudentDeleteResponse;
import com.ixtador.customerapp.network.networkmodel.student.StudentResponse;
import com.ixtador.customerapp.network.networkmodel.student.StudentUpdateRequest;
import com.ixtador.customerapp.network.networkmodel.studentaccess.StudentAccessResponse;
import com.ixtador.customerapp.network.networkmodel.userProfileImage.UserProfileImageResponse;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.operations.StudentAccessOperation;
import com.ixtador.customerapp.operations.UserProfileImageOperation;
import com.ixtador.customerapp.ui.adapter.AccessRequestAdapter;
import com.ixtador.customerapp.ui.dialog.VerifyDialog;
import com.ixtador.customerapp.utils.URLImageLoader;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.List;

public class ManageStudentActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
    CreateExisting.RequestExistingStudentListener, OperationObserver {

    /**
     * Extras key for the stored id (a long) of the Student that onCreate loads.
     */
    public static final String CHILD_ID = "child_id";

    /**
     * Request code for the school picker; onActivityResult re-reads the student whenever this code
     * returns, whatever the result code.
     */
    public static final int REQUEST_FIND_SCHOOL = 1342;

    /**
     * The child being managed, read from local storage; when no extras were passed it stays null
     * and initialize fills nothing.
     */
    private Student mStudent;

    private ImageView mUserProfileImage;
    private TextView mUserName;

    private ViewSwitcher mChildNameSwitcher;
    private ViewSwitcher mChildNameActionSwitcher;
    private TextView mChildName;
    private EditText mEditChildName;

    private ImageView mEditChildNameBtn;
    private ImageView mSaveChildNameBtn;
    private ProgressBar mChildNameSavePB;

    private EditText mStudentIdNum;

    private ViewSwitcher mAccessSwitcher;
    private Button mAccessBtn;
    private ImageView mSchoolLogo;
    private TextView mSchoolName;
    private TextView mSchoolCityState;

    private LinearLayout mAccessRequestLayout;

    private ViewSwitcher mRemoveAccountSwitcher;
    private Button mRemoveAccountBtn;

    /**
     * The adapter is built over the same list instance as mAccessRequests, so removing from that
     * list changes the rows the adapter reports.
     */
    private AccessRequestAdapter mAdapter;
    private List<StudentAccountAccessRequest> mAccessRequests;

    private VerifyDialog mVerifyDeleteAccountDialog;

    /**
     * Non-null only while a profile image upload is pending, so it doubles as a busy flag that
     * blocks a second upload.
     */
    private UserProfileImageOperation mUserProfileImageOperation;

    /**
     * Non-null only while an access change is pending; update clears it on success, error or
     * failure.
     */
    private StudentAccessOperation mStudentAccessOperation;

    /**
     * Holds the picked image while storage permission is requested, then the cropped image's URI.
     */
    private Uri mCropImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_student);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21 ) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        //Get the child Id if one was set.
        Bundle bundle = getIntent().getExtras();

        if(bundle != null) {
            // getLong returns 0 when the key is missing.
            mStudent = Student.findById(Student.class, bundle.getLong(CHILD_ID));
        }

        mUserProfileImage = findViewById(R.id.user_icon);
        mUserName = findViewById(R.id.user_name);

        mChildNameSwitcher = findViewById(R.id.child_name_switcher);
        mChildNameActionSwitcher = findViewById(R.id.child_name_action_switcher);
        mChildName = findViewById(R.id.child_name);
        mEditChildName = findViewById(R.id.edit_child_name);
        mEditChildNameBtn = findViewById(R.id.edit_name_btn);
        mEditChildNameBtn.setOnClickListener(this);
        mSaveChildNameBtn = findViewById(R.id.save_name_btn);
        mSaveChildNameBtn.setOnClickListener(this);

        mChildNameSavePB = findViewById(R.id.save_name_progress);

        mStudentIdNum = findViewById(R.id.student_id_num);
        findViewById(R.id.save_student_id_num_btn).setOnClickListener(this);

        mAccessSwitcher = findViewById(R.id.access_switcher);
        mAccessBtn = findViewById(R.id.access_btn);
        mAccessBtn.setOnClickListener(this);
        mSchoolLogo = findViewById(R.id.school_logo);
        mSchoolName = findViewById(R.id.school_name);
        mSchoolCityState = findViewById(R.id.school_city_state);
        Button changeSchoolBtn = findViewById(R.id.change_school_btn);
        changeSchoolBtn.setOnClickListener(this);

        mAccessRequestLayout = findViewById(R.id.access_request_layout);

        mRemoveAccountSwitcher = findViewById(R.id.remove_account_switcher);
        mRemoveAccountBtn = findViewById(R.id.remove_account_btn);
        mRemoveAccountBtn.setOnClickListener(this);

        // Runs last because it writes into every view bound above.
        initialize();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Hides the delete confirmation when the activity leaves the foreground.
        if (mVerifyDeleteAccountDialog != null) {
            mVerifyDeleteAccountDialog.unShowDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Re-reads the stored record so a school saved by the picker is shown; mStudent must
        // already be set, since its id is used for the lookup.
        if (requestCode == REQUEST_FIND_SCHOOL) {
            mStudent = Student.findById(Student.class, mStudent.getId());
            setupSchoolView();
            return;
        }


        // Image flow: chooser result, then an optional storage permission request, then cropping,
        // then upload in the crop branch below.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            boolean requirePermissions = false;
            // When permission is needed the URI is kept in mCropImageUri and cropping starts from
            // onRequestPermissionsResult instead of here.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {

                // request permissions
                requirePermissions = true;
                mCropImageUri = imageUri;
                // Runtime permission requests exist only from API 23.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                }
            }

            if (!requirePermissions) {
                if (data == null) {
                    showErrorAlert("Failed access request");
                    return;
                }

                startCrop(imageUri);
            }
        } else if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is read before checking resultCode so its error can be logged on
            // failure.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                mCropImageUri = result.getUri();
                Bitmap bitmap = result.getBitmap();

                // A second cropped image is ignored while an upload is still pending; the outcome
                // arrives in update, which clears this field.
                if (mUserProfileImageOperation == null) {
                    mUserProfileImageOperation = new UserProfileImageOperation(this);
                    mUserProfileImageOperation.attach(this);
                    mUserProfileImageOperation.uploadUserProfileImage(bitmap, mStudent.getId());

                    showProgressBar();
                }

            } else {
                showToast("Failed to crop image", Toast.LENGTH_LONG);
                if (result != null && result.getError() != null) {
                    SageLog.e(result.getError().getMessage());
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Restarts cropping only for the pick-permission request, when a URI was stored and the
        // first permission was granted; a denial does nothing.
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE && mCropImageUri != null
            && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCrop(mCropImageUri);
        }
    }

    /**
     * Crops to a locked 1:1 oval and asks for a result resized to fit within 50 by 50 pixels
     * before upload.
     */
    private void startCrop(Uri imageUri) {
        CropImage.activity(imageUri)
            .setCropShape(CropImageView.CropShape.OVAL)
            .setAspectRatio(1, 1)
            .setFixAspectRatio(true)
            .setRequestedSize(50, 50, CropImageView.RequestSizeOptions.RESIZE_FIT)
            .start(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.edit_name_btn:
                switchChildNameView();
                break;
            case R.id.save_name_btn:
                editStudentAccountNameSave();
                break;
            case R.id.save_student_id_num_btn:
                saveStudentIdNum();
                break;
            case R.id.access_btn:
                // Flips to the busy view before the request; every outcome in update flips it back
                // once.
                switchAccessView();

                if (mStudent != null) {
                    // Requests the opposite of the stored flag: a child currently allowed access
                    // sends false, and a denied child sends true.
                    boolean allowAccess = !mStudent.getAllowedAccess();

                    if (mStudentAccessOperation == null) {
                        mStudentAccessOperation = new StudentAccessOperation(this);
                        mStudentAccessOperation.attach(this);
                    }

                    mStudentAccessOperation.studentAccess(mStudent.getId(), allowAccess);
                }

                break;
            case R.id.change_school_btn:
                Intent intent = new Intent(this, SignupStep3Activity.class);
                Bundle bundle = new Bundle();
                // The picker receives the child's stored id under the "new_student_id" key.
                bundle.putLong("new_student_id", mStudent.getId());
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_FIND_SCHOOL);
                break;
            case R.id.remove_account_btn:
                verifyDeleteStudentAccount();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StudentAccountAccessRequest request = mAdapter.getItem(position);
        // A new CreateExisting per click, with this activity as listener, so results arrive in
        // onRequestExistingStudent or onRequestExistingStudentFailure.
        CreateExisting createExisting = new CreateExisting(this, this, null);
        // The clicked view's id picks the action; any other id does nothing.
        switch(view.getId()) {
            case R.id.allow_btn:
                createExisting.grantExistingStudent(request);
                break;
            case R.id.deny_btn:
                createExisting.denyExistingStudent(request);
                break;
        }
    }

    @Override
    public void update(Object obj) {
        // A null result marks a failed network operation; both pending operations are released and
        // the access switcher is flipped back from its busy view.
        if (obj == null) {
            hideProgressBar();

            if (mStudentAccessOperation != null) {
                mStudentAccessOperation.detach(this);
                mStudentAccessOperation = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switchAccessView();
                    }
                });
            }

            if (mUserProfileImageOperation != null) {
                mUserProfileImageOperation.detach((this));
                mUserProfileImageOperation = null;
            }

            // The instanceof checks below are false for null, so nothing else runs after this
            // alert.
            showErrorAlert("Network operation failed");
        }

        // Access change finished; the operation is released first so a later tap creates a fresh
        // one.
        if (obj instanceof StudentAccessResponse) {
            StudentAccessResponse studentAccessResponse = (StudentAccessResponse) obj;
            mStudentAccessOperation.detach(this);
            mStudentAccessOperation = null;

            if (studentAccessResponse.error) {
                showErrorAlert(studentAccessResponse.reason);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switchAccessView();
                    }
                });
            } else {
                // Flips the stored flag locally rather than reading it from the response, then
                // initialize rewrites the button label from it.
                mStudent.setAllowedAccess(!mStudent.getAllowedAccess());
                mStudent.save();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switchAccessView();
                        initialize();
                    }
                });
            }
        }

        // Upload finished; only a successful upload changes the stored image path and redraws the
        // icon.
        if (obj instanceof UserProfileImageResponse) {
            UserProfileImageResponse userProfileImageResponse = (UserProfileImageResponse) obj;
            mUserProfileImageOperation.detach(this);
            mUserProfileImageOperation = null;
            hideProgressBar();

            if (userProfileImageResponse.error) {
                showErrorAlert(userProfileImageResponse.reason);
            } else {
                mStudent.setUserProfileImagePath(userProfileImageResponse.userProfileImage.getProfileImagePath());
                mStudent.save();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupUserIcon();
                    }
                });
            }
        }
    }

    @Override
    public void onRequestExistingStudent(final StudentAccountAccessRequest saar) {
        // The listener may be called off the main thread, so the list and layout are changed on
        // the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (saar != null) {
                    long id = saar.getId();

                    for (int index = 0; index < mAccessRequests.size(); index++) {
                        StudentAccountAccessRequest request = mAccessRequests.get(index);
                        if (request.getId() == id) {
                            // Decrementing after removal makes the loop recheck the same slot:
                            // with ids [3, 5, 5] and id 5, index 1 is removed, index goes back to
                            // 0, then 1 again checks the second 5 that shifted down.
                            mAccessRequests.remove(index--);
                        }
                    }

                    // Removes the request from local storage as well as from the shown list.
                    saar.delete();
                }

                // Rebuilds the rows even when saar is null.
                populateAccessRequestLayout();
            }
        });
    }

    @Override
    public void onRequestExistingStudentFailure(RequestExistingStudentResponse requestExistingStudentResponse) {
        showErrorAlert(requestExistingStudentResponse.reason);
    }

    /**
     * Called from onCreate and again after a successful access change; it re-reads the access
     * requests from storage and builds a new adapter each time.
     */
    private void initialize() {

        if (mStudent != null) {

            setupUserIcon();
            setupUserName();

            // Shown as "First Last"; the save path later requires exactly two space-separated
            // parts.
            String name = mStudent.getFirstName() + " " + mStudent.getLastName();
            mChildName.setText(name);
            mEditChildName.setText(name);

            // The ID field is filled only when a stored account exists for this child.
            MKSAccount mksAccount = MKSAccount.getAccountForStudentId(mStudent.getId());
            if (mksAccount != null) {
                mStudentIdNum.setText(mksAccount.studentIdNum);
            }

            if (mStudent.getAllowedAccess()) {
                mAccessBtn.setText("Revoke Access");
            } else {
                mAccessBtn.setText("Give Access");
            }

            setupSchoolView();

            mAccessRequests = StudentAccountAccessRequest.getForStudent(mStudent);
            mAdapter = new AccessRequestAdapter(this, mAccessRequests, this);
            populateAccessRequestLayout();
        }

    }

    /**
     * Builds rows straight into a LinearLayout; passing a null convertView makes the adapter
     * inflate a fresh row each time.
     */
    private void populateAccessRequestLayout() {

        mAccessRequestLayout.removeAllViews();

        if(mAccessRequests != null && mAccessRequests.size() != 0) {

            for (int index = 0; index < mAdapter.getCount(); index++) {
                View userItem = mAdapter.getView(index, null, mAccessRequestLayout);
                mAccessRequestLayout.addView(userItem);

                // Divider between items, not after the last one
                if (index != mAdapter.getCount() - 1) {
                    ImageView divider = new ImageView(this);
                    divider.setImageResource(R.drawable.horizontal_div_line_thin);
                    mAccessRequestLayout.addView(divider);
                }
            }
        } else {
            // Hides the section when there are no requests.
            mAccessRequestLayout.setVisibility(View.GONE);
        }
    }

    private void setupSchoolView() {

        // runOnUiThread runs the block at once when already on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                School school = mStudent.getSchool();

                if(school != null) {
                    // The logo URL is the base URL followed by the school's logo path.
                    URLImageLoader.loadImage(com.ixtador.customerapp.Constants.getBaseUrl()
                        + school.getLogoPath(), mSchoolLogo);

                    mSchoolName.setText(school.getName());
                    String cityState = school.getCity() + ", " + school.getState();
                    mSchoolCityState.setText(cityState);
                } else {
                    // Other school fields, such as the logo and city, keep whatever they showed
                    // before.
                    mSchoolName.setText("No School");
                }
            }
        });
    }


    /**
     * Validates the typed name, hides the keyboard, shows progress and sends the update keyed by
     * the child's username; the stored record changes only in the success callback.
     */
    private void editStudentAccountNameSave() {

        //Reset error.
        mEditChildName.setError(null);

        String name = mEditChildName.getText().toString();

        if(!validateStudentAccountName(name)) {
            return;
        }

        //Hide keyboard if showing.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        showChildNameSaveProgress();

        // Shows the new name before the server answers; the failure callback restores it from the
        // stored record.
        mChildName.setText(name);

        String studentId = mStudent.getUsername();
        // Validation guarantees two parts, so "Ana Lopez" gives first name "Ana" and last name
        // "Lopez".
        final String[] nameSplit = name.split(" ");

        StudentUpdateRequest request = new StudentUpdateRequest();
        request.firstName = nameSplit[0];
        request.lastName = nameSplit[1];

        StudentUpdateHandler studentUpdateHandler = new StudentUpdateHandler(this, new StudentUpdateHandler.StudentUpdateListener() {
            @Override
            public void onStudentUpdate(StudentResponse studentResponse) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mStudent.setFirstName(nameSplit[0]);
                        mStudent.setLastName(nameSplit[1]);
                        mStudent.save();

                        // Returns from edit mode to the display view.
                        switchChildNameView();
                        hideChildNameSaveProgress();
                        showToast("Child name updated successfully", Toast.LENGTH_LONG);
                    }
                });
            }

            @Override
            public void onStudentUpdateFailure(StudentResponse studentResponse) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorAlert("Failed to update child's name");
                        String name = mStudent.getFirstName() + " " + mStudent.getLastName();
                        mChildName.setText(name);
                        mEditChildName.setText(name);
                        switchChildNameView();
                        hideChildNameSaveProgress();
                    }
                });
            }
        });

        studentUpdateHandler.updateStudent(studentId, request);
    }

    /**
     * Returns true only for a non-empty name that splits into exactly two parts and differs from
     * the shown name; each rejection sets an error or shows a toast.
     */
    private boolean validateStudentAccountName(String name) {
        if(TextUtils.isEmpty(name)) {
            mEditChildName.setError("The name entered cannot be empty");
            return false;
        }

        String[] nameSplit = name.split(" ");

        // Split is on a single space, so "Ana  Lopez" with two spaces yields three parts and is
        // rejected.
        if(nameSplit.length != 2) {
            mEditChildName.setError("A first and last name must be entered");
            return false;
        }

        // An unchanged name, ignoring case, leaves edit mode without a request.
        if(name.equalsIgnoreCase(mChildName.getText().toString())) {
            showToast("No changes were made", Toast.LENGTH_LONG);
            switchChildNameView();
            return false;
        }

        return true;
    }

    /**
     * Stores the child's MyKidsSpending account: the number typed, with the child's id, school and
     * last name. A new account replaces the child's stored one (studentId is unique), and its
     * cached balance with it.
     */
    private void saveStudentIdNum() {
        String studentIdNum = mStudentIdNum.getText().toString();
        if (TextUtils.isEmpty(studentIdNum)) {
            mStudentIdNum.setError("The student ID number entered cannot be empty");
            return;
        }

        MKSAccount mksAccount = new MKSAccount();
        mksAccount.studentId = mStudent.getId();
        mksAccount.schoolId = String.valueOf(mStudent.getSchoolId());
        mksAccount.studentLastName = mStudent.getLastName();
        mksAccount.studentIdNum = studentIdNum;
        // A negative threshold means the default threshold of the low-balance alert.
        mksAccount.balanceThreshold = -1;
        // Saved only in local storage; no network request is made here.
        mksAccount.save();

        showToast("Student ID number saved", Toast.LENGTH_LONG);
    }

    /**
     * Sending the delete request waits for the user to confirm in the dialog.
     */
    private void verifyDeleteStudentAccount() {

        mVerifyDeleteAccountDialog = new VerifyDialog(this, new VerifyDialog.OnVerifyListener() {
            @Override
            public void onVerify() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Flips the remove-account switcher to its busy view.
                        switchRemoveAccountView();
                    }
                });

               // Runs on the thread that calls onVerify, while the view flip above is posted to
               // the main looper.
               deleteStudentAccount();
            }
        });

        mVerifyDeleteAccountDialog.showDialog();
    }

    /**
     * Deletes on the server by username; success deletes the local record and closes the screen,
     * and failure flips the switcher back and shows the response's reason or a fallback message.
     */
    private void deleteStudentAccount() {
        String studentId = mStudent.getUsername();

        StudentDeleteHandler studentDeleteHandler = new StudentDeleteHandler(this, new StudentDeleteHandler.StudentDeleteListener() {
            @Override
            public void onStudentDelete(StudentDeleteResponse studentDeleteResponse) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mStudent.delete();
                        finish();
                    }
                });
            }

            @Override
            public void onStudentDeleteFailure(final StudentDeleteResponse studentDeleteResponse) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switchRemoveAccountView();
                        showErrorAlert(studentDeleteResponse != null ? studentDeleteResponse.reason : "Error removing account");
                    }
                });
            }
        });

        studentDeleteHandler.deleteStudent(studentId);
    }

    /**
     * Both switchers flip together so the name label and editor stay in step with the edit and
     * save buttons.
     */
    private void switchChildNameView() {
        mChildNameSwitcher.showNext();
        mChildNameActionSwitcher.showNext();
    }

    private void switchAccessView() {
        mAccessSwitcher.showNext();
    }

    private void switchRemoveAccountView() {
        mRemoveAccountSwitcher.showNext();
    }

    /**
     * The progress bar takes the place of the edit and save buttons while a name save is pending.
     */
    private void showChildNameSaveProgress() {
        mChildNameActionSwitcher.setVisibility(View.GONE);
        mChildNameSavePB.setVisibility(View.VISIBLE);
    }

    private void hideChildNameSaveProgress() {
        mChildNameSavePB.setVisibility(View.GONE);
        mChildNameActionSwitcher.setVisibility(View.VISIBLE);
    }

    /**
     * A null image path shows the default icon; otherwise the URL is the base URL, then
     * INTRANET_PATH, then the stored path. Tapping the icon starts the image chooser.
     */
    private void setupUserIcon() {
        if(mStudent != null) {
            String userIconPath = mStudent.getUserProfileImagePath();

            if (userIconPath == null) {
                mUserProfileImage.setImageResource(R.drawable.ic_default_user);
            } else {
                URLImageLoader.loadImage(com.ixtador.customerapp.Constants.getBaseUrl() + com.ixtador.customerapp.Constants.INTRANET_PATH + userIconPath, mUserProfileImage);
            }

            mUserProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectUserProfileImage();
                }
            });
        }
    }

    private void setupUserName() {
        if(mStudent != null) {
            String name = mStudent.getFirstName() + " " + mStudent.getLastName();
            mUserName.setText(name);
        }
    }

    /**
     * The chooser's result returns to onActivityResult under PICK_IMAGE_CHOOSER_REQUEST_CODE.
     */
    private void selectUserProfileImage() {
        CropImage.startPickImageActivity(this);
    }
}
