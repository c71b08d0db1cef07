/*
 * Runs the profile screen for the signed-in account holder or, when it is launched with a student
 * id, for that student. It shows the name, email, photo and school, and holds the notification and
 * low-balance alert settings. Each network request (verify email, change email, name or password,
 * resend verification, photo upload, grant or deny an access request, remove a student) creates an
 * operation stored in a field, registers this activity as its observer and shows the progress bar.
 * update() receives the result, clears every operation field and applies the outcome to the local
 * database, shared preferences or the account store. A non-null operation field also acts as a
 * guard, so a second request of that kind is ignored while one is pending. onCreate runs
 * initialize(), which wires all views, at once when the email is already verified; otherwise it
 * runs only after the verify-email result arrives.
 */
package com.ixtador.customerapp.ui.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.orm.SugarRecord;
import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.SageLog;
import com.ixtador.customerapp.authentication.AuthenticationUtils;
import com.ixtador.customerapp.controller.UserController;
import com.ixtador.customerapp.controller.alertnotification.AlertNotificationController;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.datamodel.StudentAccountAccessRequest;
import com.ixtador.customerapp.network.networkmodel.disassociatestudent.DisassociateStudentResponse;
import com.ixtador.customerapp.network.networkmodel.requestexistingstudent.RequestExistingStudentResponse;
import com.ixtador.customerapp.network.networkmodel.resendemailverification.ResendEmailVerificationResponse;
import com.ixtador.customerapp.network.networkmodel.updateemail.UpdateEmailResponse;
import com.ixtador.customerapp.network.networkmodel.updatename.UpdateNameResponse;
import com.ixtador.customerapp.network.networkmodel.updatepassword.UpdatePasswordResponse;
import com.ixtador.customerapp.network.networkmodel.userProfileImage.UserProfileImageResponse;
import com.ixtador.customerapp.network.networkmodel.verifyemail.VerifyEmailResponse;
import com.ixtador.customerapp.operations.DisassociateStudentOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.operations.RequestExistingStudentOperation;
import com.ixtador.customerapp.operations.ResendEmailVerificationOperation;
import com.ixtador.customerapp.operations.UpdateEmailOperation;
import com.ixtador.customerapp.operations.UpdateNameOperation;
import com.ixtador.customerapp.operations.UpdatePasswordOperation;
import com.ixtador.customerapp.operations.UserProfileImageOperation;
import com.ixtador.customerapp.operations.VerifyEmailOperation;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.NavController;
import com.ixtador.customerapp.ui.adapter.AccessRequestAdapter;
import com.ixtador.customerapp.utils.AlertPreferencesUtils;
import com.ixtador.customerapp.utils.LogOutUtils;
import com.ixtador.customerapp.utils.MKSAccountUtils;
import com.ixtador.customerapp.utils.URLImageLoader;
import com.ixtador.customerapp.utils.ViewUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;

/**
 * Acts as its own listener in three roles: onClick for the two alert toggles and save buttons
 * wired in initialize(), onItemSelected for the notification frequency spinner, and update() as
 * the observer of every network operation started here.
 */
public class YourProfileActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, OperationObserver {

	/**
	 * Intent extra key for the database id of the Student to show. When it is present, onCreate
	 * loads that record into the inherited student field, and the screen then edits that student
	 * rather than the account holder.
	 */
	public static final String STUDENT_ID = "student_id";
	/**
	 * Request code sent with the change-school screen; an OK result refreshes the student, the
	 * school card and the navigation.
	 */
	public static final int REQUEST_SCHOOL_UPDATED = 15385;
	private SageSharedPreferences mPrefs;
	private CircleImageView mUserProfileImage;
	private CircleImageView mUserProfileImageEdit;
	private TextView mUserName;
	private TextView mUserEmail;
	private Button mUpdateEmailBtn;
	private Button mResendVerificationEmailBtn;
	private View mResendVerificationEmailSpacer;
	private Button mChangePasswordBtn;
	private Button mUpdateNameBtn;
	private Button mLogOutDisassociateBtn;
	private Button mDeleteAccountBtn;
	private CardView mAccountRequestsCard;
	private ListView mAccountAccessRequestLV;
	private TextView mNoRequests;
	private CardView mCurrentSchoolCard;
	private ImageView mSchoolLogo;
	private TextView mSchoolName;
	private TextView mSchoolLocation;
	private Button mChangeSchoolBtn;
	private ToggleButton mAlertToggle;
	private Spinner mNotifFreqSpinner;
	private Button mAlertPrefsSaveBtn;
	/**
	 * Enables the notification save button. Any toggle tap or spinner selection sets it, and
	 * saving clears it, so the button is live only while there are unsaved changes.
	 */
	private boolean mAllowAlertPrefsSave;
	private ToggleButton mMKSAlertToggle;
	private EditText mMKSDefaultBalanceThreshold;
	private Button mMKSSaveButton;
	/**
	 * The same flag for the low-balance section, set by the toggle or by any edit to the threshold
	 * text.
	 */
	private boolean mAllowMKSAlertSave;
	private AlertDialog mLogOutAlert;
	private AlertDialog mDisassociateConfirmDialog;
	private RequestExistingStudentOperation mRequestExistingStudentOperation;
	private List<StudentAccountAccessRequest> mAccountAccessRequests;
	/**
	 * The access request whose allow or deny button was tapped last. On success, update() removes
	 * it from the list and deletes its local record.
	 */
	private StudentAccountAccessRequest mSelectedAccountAccessRequest;
	private AccessRequestAdapter mAccountAccessRequestAdapter;
	private DisassociateStudentOperation mDisassociateStudentOperation;
	private AlertDialog mChangeEmailDialog;
	private UpdateEmailOperation mUpdateEmailOperation;
	private ResendEmailVerificationOperation mResendEmailVerificationOperation;
	private VerifyEmailOperation mVerifyEmailOperation;
	/**
	 * Address typed into the change-email dialog. It is kept until the UpdateEmailResponse arrives
	 * so the local account can be moved to the new name.
	 */
	private String mNewEmailAddress;
	private AlertDialog mChangePasswordDialog;
	/**
	 * Password typed into the change-password dialog. It is kept for the response so the local
	 * account can store it, and it is reset to null after any password response.
	 */
	private String mNewPassword;
	private AlertDialog mUpdateNameDialog;
	private UpdatePasswordOperation mUpdatePasswordOperation;
	private UpdateNameOperation mUpdateNameOperation;
	private UserProfileImageOperation mUserProfileImageOperation;
	/**
	 * Image Uri kept while READ_EXTERNAL_STORAGE is being requested; onRequestPermissionsResult
	 * crops it once the permission is granted.
	 */
	private Uri mCropImageUri;
	private NavController mNavController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.ixtador.customerapp.R.layout.activity_your_profile);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		mNavController = new NavController(this, toolbar);
		mPrefs = getSharedPreferences();
		// Both checks are needed because getExtras() returns null when the intent carries no
		// extras at all.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(STUDENT_ID)) {
			student = SugarRecord.findById(Student.class, getIntent().getExtras().getLong(STUDENT_ID));
		}
		mUserProfileImage = findViewById(R.id.user_icon);
		mUserProfileImageEdit = findViewById(R.id.user_icon_edit);
		mUserName = findViewById(R.id.user_name);
		mUserEmail = findViewById(R.id.user_email);
		mUpdateEmailBtn = findViewById(R.id.update_email_btn);
		mResendVerificationEmailBtn = findViewById(R.id.resend_email_verification_email_btn);
		mResendVerificationEmailSpacer = findViewById(R.id.resend_email_verification_email_spacer);
		mChangePasswordBtn = findViewById(R.id.change_password_btn);
		mUpdateNameBtn = findViewById(R.id.update_name_btn);
		mLogOutDisassociateBtn = findViewById(R.id.log_out_disassociate_btn);
		mDeleteAccountBtn = findViewById(R.id.delete_account_btn);
		mAccountRequestsCard = findViewById(R.id.account_requests_card);
		mAccountAccessRequestLV = findViewById(R.id.account_access_request_lv);
		mNoRequests = findViewById(R.id.no_requests);
		mCurrentSchoolCard = findViewById(R.id.current_school_card);
		mSchoolLogo = findViewById(R.id.school_logo);
		mSchoolName = findViewById(R.id.school_name);
		mSchoolLocation = findViewById(R.id.school_location);
		mChangeSchoolBtn = findViewById(R.id.change_school_btn);
		mAlertToggle = findViewById(R.id.alert_prefs_toggle);
		mNotifFreqSpinner = findViewById(R.id.alert_prefs_notif_freq);
		mAlertPrefsSaveBtn = findViewById(R.id.alert_prefs_save_btn);
		mMKSAlertToggle = findViewById(R.id.mks_alert_prefs_toggle);
		mMKSDefaultBalanceThreshold = findViewById(R.id.mks_default_balance_threshold);
		mMKSSaveButton = findViewById(R.id.mks_prefs_save_btn);
		// An unverified email is checked with the server first; the VerifyEmailResponse branch of
		// update() then calls initialize(), so no view is wired before that result arrives.
		if (!mPrefs.isEmailVerified()) {
			// Stops a second verify request if one is already pending.
			if (mVerifyEmailOperation == null) {
				showProgressBar();
				mVerifyEmailOperation = new VerifyEmailOperation(this);
				mVerifyEmailOperation.attach(this);
				mVerifyEmailOperation.verifyEmail();
			}
		} else {
			initialize();
		}
	}

	@Override
	protected void onStop() {
		// An AlertDialog still showing when the activity is torn down leaks its window. Dismissing
		// each open dialog here also means any input in an unsubmitted dialog is dropped once the
		// screen stops.
		super.onStop();
		if (mLogOutAlert != null) {
			if (mLogOutAlert.isShowing()) {
				mLogOutAlert.dismiss();
			}
		}
		if (mDisassociateConfirmDialog != null) {
			if (mDisassociateConfirmDialog.isShowing()) {
				mDisassociateConfirmDialog.dismiss();
			}
		}
		if (mChangePasswordDialog != null) {
			if (mChangePasswordDialog.isShowing()) {
				mChangePasswordDialog.dismiss();
			}
		}
		if (mUpdateNameDialog != null) {
			if (mUpdateNameDialog.isShowing()) {
				mUpdateNameDialog.dismiss();
			}
		}
		if (mChangeEmailDialog != null) {
			if (mChangeEmailDialog.isShowing()) {
				mChangeEmailDialog.dismiss();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// When the nav controller reports that it handled back, the activity stays open.
		if (mNavController.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A camera capture returns a thumbnail Bitmap under the "data" extra, while a gallery pick
		// returns a content Uri.
		if (requestCode == Constants.REQUEST_CODE_PICTURE && resultCode == RESULT_OK) {
			// Without an intent there is neither a Bitmap extra nor a Uri to read.
			if (data == null) {
				return;
			}
			try {
				Bitmap bitmap = null;
				Bundle bundle = data.getExtras();
				if (bundle != null && bundle.containsKey("data")) {
					Object o = bundle.get("data");
					if (o != null && o instanceof Bitmap) {
						bitmap = (Bitmap) bundle.get("data");
					}
				} else {
					if (data.getData() != null && data.getData() instanceof Uri) {
						InputStream inputStream = getContentResolver().openInputStream(data.getData());
						bitmap = BitmapFactory.decodeStream(inputStream);
					}
				}
				// A null bitmap uploads nothing. That happens when there is no extra and no Uri,
				// or when the stream cannot be decoded. The student id is sent only while a
				// student is shown; null applies the photo to the account holder.
				if (bitmap != null) {
					Long studentId = null;
					if (getStudent() != null) {
						studentId = getStudent().getId();
					}
					// While an upload is pending, this image is dropped rather than queued.
					if (mUserProfileImageOperation == null) {
						mUserProfileImageOperation = new UserProfileImageOperation(this);
						mUserProfileImageOperation.attach(this);
						mUserProfileImageOperation.uploadUserProfileImage(bitmap, studentId);
						showProgressBar();
					}
				}
			} catch (FileNotFoundException e) {
				SageLog.e(e.getMessage());
			}
		} else if (requestCode == REQUEST_SCHOOL_UPDATED && resultCode == RESULT_OK) {
			// Reloads the student first so setupCurrentSchool() and the nav controller read the
			// newly chosen school.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshStudent();
					setupCurrentSchool();
					mNavController.refresh();
				}
			});
		}
		// This chain is separate from the one above, so the crop codes are tested even after a
		// picture or school code matched. CropImage's helper returns the camera output Uri for a
		// capture or the content Uri of a picked file.
		if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
			Uri imageUri = CropImage.getPickImageResultUri(this, data);
			boolean requirePermissions = false;
			// Storage permission is requested only when the library reports that reading this Uri
			// needs it. The Uri is parked in mCropImageUri, and cropping resumes from
			// onRequestPermissionsResult instead of here.
			if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
				requirePermissions = true;
				mCropImageUri = imageUri;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
				}
			}
			if (!requirePermissions) {
				startCrop(imageUri);
			}
		} else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			// The result can be null when no data came back; only the error path below checks for
			// that.
			CropImage.ActivityResult result = CropImage.getActivityResult(data);
			if (resultCode == RESULT_OK) {
				Long studentId = (getStudent() != null) ? getStudent().getId() : null;
				// Only one upload runs at a time, as for a picked image.
				if (mUserProfileImageOperation == null) {
					mUserProfileImageOperation = new UserProfileImageOperation(this);
					mUserProfileImageOperation.attach(this);
					mUserProfileImageOperation.uploadUserProfileImage(result.getBitmap(), studentId);
					showProgressBar();
				}
			} else {
				// Any result code other than OK, including the user leaving the crop screen, shows
				// this toast.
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

		// Cropping resumes only for the crop pick request, with a parked Uri and a granted first
		// result. A denial or an empty result array leaves the image unused.
		if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE && mCropImageUri != null
				&& grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startCrop(mCropImageUri);
		}
	}

	/**
	 * Opens the library crop screen with an oval guide over a fixed 1:1 area. The result is
	 * resized to fit within 50 by 50 pixels, so a 400 by 400 crop comes back as 50 by 50. The
	 * result returns through CROP_IMAGE_ACTIVITY_REQUEST_CODE in onActivityResult.
	 */
	private void startCrop(Uri imageUri) {
		CropImage.activity(imageUri)
				.setCropShape(CropImageView.CropShape.OVAL)
				.setAspectRatio(1, 1)
				.setFixAspectRatio(true)
				.setRequestedSize(50, 50, CropImageView.RequestSizeOptions.RESIZE_FIT)
				.start(this);
	}

	/**
	 * Receives each finished operation's response, or null when the request failed. Every
	 * operation field is detached and nulled first, not only the one that finished, which opens
	 * every null-check guard again. The progress bar is then hidden, and the response's class
	 * selects the branch that runs. Branches that change views or call initialize() post that work
	 * with runOnUiThread.
	 */
	@Override
	public void update(Object result) {
		if (mUserProfileImageOperation != null) {
			mUserProfileImageOperation.detach(this);
			mUserProfileImageOperation = null;
		}
		if (mRequestExistingStudentOperation != null) {
			mRequestExistingStudentOperation.detach(this);
			mRequestExistingStudentOperation = null;
		}
		if (mDisassociateStudentOperation != null) {
			mDisassociateStudentOperation.detach(this);
			mDisassociateStudentOperation = null;
		}
		if (mUpdateEmailOperation != null) {
			mUpdateEmailOperation.detach(this);
			mUpdateEmailOperation = null;
		}
		if (mUpdatePasswordOperation != null) {
			mUpdatePasswordOperation.detach(this);
			mUpdatePasswordOperation = null;
		}
		if (mResendEmailVerificationOperation != null) {
			mResendEmailVerificationOperation.detach(this);
			mResendEmailVerificationOperation = null;
		}
		if (mVerifyEmailOperation != null) {
			mVerifyEmailOperation.detach(this);
			mVerifyEmailOperation = null;
		}
		if (mUpdateNameOperation != null) {
			mUpdateNameOperation.detach(this);
			mUpdateNameOperation = null;
		}
		hideProgressBar();
		// A null result has no type to dispatch on, so only a generic alert is shown.
		if (result == null) {
			showErrorAlert("Network operation failed");
			return;
		}
		if (result instanceof UserProfileImageResponse) {
			final UserProfileImageResponse userProfileImageResponse = (UserProfileImageResponse) result;
			if (userProfileImageResponse.error) {
				showErrorAlert(userProfileImageResponse.reason);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A student's new photo path goes into that Student record; the account
						// holder's goes into shared preferences. The same choice is made when
						// setupUserIcon() reads the path back.
						if (getStudent() != null) {
							Student student = getStudent();
							student.setUserProfileImagePath(userProfileImageResponse.userProfileImage.getProfileImagePath());
							student.save();
						} else {
							mPrefs.setUserProfileImagePath(userProfileImageResponse.userProfileImage.getProfileImagePath());
							mPrefs.commit();
						}
						if (getStudent() != null) {
							mNavController.updateActiveStudent(getStudent());
						}
						setupUserIcon();
						mNavController.loadUserProfileImage();
					}
				});
			}
		}
		if (result instanceof RequestExistingStudentResponse) {
			RequestExistingStudentResponse response = (RequestExistingStudentResponse) result;
			if (response.error) {
				showErrorAlert(response.reason);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The request is removed from the adapter's list before its record is
						// deleted and the adapter is notified. When the last request goes, the
						// list is swapped for the no-requests text.
						mAccountAccessRequests.remove(mSelectedAccountAccessRequest);
						mSelectedAccountAccessRequest.delete();
						mAccountAccessRequestAdapter.notifyDataSetChanged();
						if (mAccountAccessRequests.size() == 0) {
							mAccountAccessRequestLV.setVisibility(View.GONE);
							mNoRequests.setVisibility(View.VISIBLE);
						}
						showToast("Success", Toast.LENGTH_LONG);
					}
				});
			}
		}
		if (result instanceof DisassociateStudentResponse) {
			DisassociateStudentResponse response = (DisassociateStudentResponse) result;
			if (response.error) {
				showErrorAlert(response.reason);
			} else {
				// On success the local Student record is deleted. The stored active child id is
				// replaced with -1 so it no longer points at the removed record, and the home
				// screen opens.
				Student student = getStudent();
				if (student != null) {
					student.delete();
				}
				mPrefs.setCurrentActiveChildId(-1L);
				mPrefs.commit();
				startHomeActivity(true);
			}
		}
		if (result instanceof UpdateEmailResponse) {
			UpdateEmailResponse response = (UpdateEmailResponse) result;
			if (response.error) {
				showErrorAlert(response.reason);
			} else {
				// The local account is renamed only when the account holder changed their own
				// address; a student's email change touches only the server.
				if (getStudent() == null) {
					// Move the stored password and auth token to an account named after the new address.
					AccountManager accountManager = AccountManager.get(this);
					Account account = AuthenticationUtils.getCurrentAccount(this);
					if (account != null && mNewEmailAddress != null) {
						// Read while the stored username still names the signed-in account.
						String password = accountManager.getPassword(account);
						String authToken = AuthenticationUtils.getAuthToken(this);
						mPrefs.setEmailVerified(response.emailVerified);
						mPrefs.setUserEmail(mNewEmailAddress);
						mPrefs.setUsername(mNewEmailAddress);
						mPrefs.commit();
						Account newAccount = new Account(mNewEmailAddress.toLowerCase(), "com.ixtador");
						if (!accountManager.addAccountExplicitly(newAccount, password, null)) {
							try {
								Account[] accounts = accountManager.getAccountsByType("com.ixtador");
								for (Account acct : accounts) {
									if (acct.name.equalsIgnoreCase(mNewEmailAddress)) {
										accountManager.setPassword(acct, password);
										accountManager.setAuthToken(acct, "com.ixtador", authToken);
									}
								}
							} catch (SecurityException e) {
								SageLog.e(e.getMessage());
							}
						} else {
							accountManager.setAuthToken(newAccount, "com.ixtador", authToken);
						}
					}
				}
				// initialize() runs again so the email text and the resend button reflect the new
				// preferences.
				showAlert("Success", "Email address was successfully updated");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initialize();
					}
				});
			}
		}
		if (result instanceof UpdatePasswordResponse) {
			UpdatePasswordResponse response = (UpdatePasswordResponse) result;
			if (response.error) {
				showErrorAlert(response.reason);
			} else {
				// Only the account holder's password is kept in the local account store; a
				// student's password is changed on the server only.
				if (getStudent() == null) {
					// Keep the password stored in the local account in sync.
					AccountManager accountManager = AccountManager.get(this);
					Account account = AuthenticationUtils.getCurrentAccount(this);
					if (account != null && mNewPassword != null) {
						accountManager.setPassword(account, mNewPassword);
					}
				}
				showAlert("Success", "Password updated successfully");
			}
			// Reset whether the change succeeded or failed, so a stale value is never saved by a
			// later response.
			mNewPassword = null;
		}
		if (result instanceof ResendEmailVerificationResponse) {
			ResendEmailVerificationResponse response = (ResendEmailVerificationResponse) result;
			if (response.error) {
				showErrorAlert(response.reason);
			} else {
				// The username here is the account's email, because the email-change branch writes
				// the new address into both fields.
				String username = mPrefs.getUsername();
				showAlert("Success", "An email has been sent to " + username +
						". Follow the instructions in the email to verify your account");
			}
		}
		if (result instanceof VerifyEmailResponse) {
			VerifyEmailResponse response = (VerifyEmailResponse) result;
			// A failed check is only logged. initialize() runs either way so the screen still
			// loads; it then shows the verify-email warning while the flag is false.
			if (response.error) {
				SageLog.e(response.reason);
			} else {
				// A successful response with verified false leaves the stored flag false, and the
				// warning stays.
				if (response.verified) {
					mPrefs.setEmailVerified(true);
					mPrefs.commit();
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initialize();
				}
			});
		}
		if (result instanceof UpdateNameResponse) {
			UpdateNameResponse response = (UpdateNameResponse) result;
			if (response.error) {
				showErrorAlert(response.reason);
			} else {
				// A student keeps separate first and last names. The account holder's name is
				// stored as one "First Last" string, which updateName() splits on spaces to
				// prefill the dialog.
				if (getStudent() != null) {
					getStudent().setFirstName(response.firstName);
					getStudent().setLastName(response.lastName);
					getStudent().save();
				} else {
					String userName = response.firstName + " " + response.lastName;
					mPrefs.setUserName(userName);
					mPrefs.commit();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initialize();
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.alert_prefs_toggle:
				mAllowAlertPrefsSave = true;
				setAlertPrefsViewStates();
				break;
			case R.id.alert_prefs_save_btn:
				// The flag is cleared before the states are refreshed, so the save button ends up
				// disabled. The controller is then told the preferences changed.
				mAllowAlertPrefsSave = false;
				storeAlertPreferences();
				setAlertPrefsViewStates();
				AlertNotificationController.alertPreferencesChanged(this);
				break;
			case R.id.mks_alert_prefs_toggle:
				mAllowMKSAlertSave = true;
				setMKSAlertViewStates();
				break;
			case R.id.mks_prefs_save_btn:
				mAllowMKSAlertSave = false;
				storeMKSPreferences();
				setMKSAlertViewStates();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Any selection, even the same item chosen again, counts as a change and enables save.
		mAllowAlertPrefsSave = true;
		setAlertPrefsViewStates();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Nothing to do
	}

	private void initialize() {
		// Builds the whole screen from preferences and the student. It runs once from onCreate or
		// from the verify-email result, and again after an email, name or verification update so
		// the views pick up the new values.
		if (!mPrefs.isEmailVerified()) {
			showErrorAlert("Please verify your email before using the contact or rating features.  " +
					"\r\nIf you do not see a verification email you can use this page to have another sent.");
		}
		setupUserIcon();
		setupUserName();
		setupUserEmail();
		setupAccountOptions();
		setupAccountRequests();
		setupCurrentSchool();
		mAlertPrefsSaveBtn.setOnClickListener(this);
		mAlertToggle.setOnClickListener(this);
		// The spinner shows labels from AlertPreferencesUtils; stored frequencies are mapped to
		// and from these labels by index and by text.
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, AlertPreferencesUtils.getSpinnerData());
		mNotifFreqSpinner.setAdapter(spinnerAdapter);
		// The stored selection is restored before the listener is attached, so restoring it does
		// not count as a user change and enable save.
		initializeAlertPrefsViews();
		mNotifFreqSpinner.setOnItemSelectedListener(this);
		setAlertPrefsViewStates();
		initializeMKSAlertViews();
		mMKSAlertToggle.setOnClickListener(this);
		// Any edit to the threshold enables the MKS save button. The flag check refreshes the view
		// states only on the first edit after a save, not on every keystroke.
		mMKSDefaultBalanceThreshold.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Nothing to do
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Nothing to do
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (!mAllowMKSAlertSave) {
					mAllowMKSAlertSave = true;
					setMKSAlertViewStates();
				}
			}
		});
		mMKSSaveButton.setOnClickListener(this);
		setMKSAlertViewStates();
	}

	private void setupAccountOptions() {
		// Captured when the buttons are set up, so one button logs the account holder out but
		// removes a shown student from the account.
		final boolean isLogOut = getStudent() == null;
		mUpdateEmailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateEmail();
			}
		});
		// Resending verification applies only to the account holder's own unverified email, so
		// students never see this button.
		if (getStudent() == null && !mPrefs.isEmailVerified()) {
			mResendVerificationEmailBtn.setVisibility(View.VISIBLE);
			mResendVerificationEmailSpacer.setVisibility(View.VISIBLE);
			mResendVerificationEmailBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resendEmailVerification();
				}
			});
		}
		mChangePasswordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePassword();
			}
		});
		mUpdateNameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateName();
			}
		});
		mLogOutDisassociateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLogOut) {
					logOut();
				} else {
					disassociate();
				}
			}
		});
		mDeleteAccountBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteAccount();
			}
		});
		// The button label follows the same choice as its click handler.
		mLogOutDisassociateBtn.setText((isLogOut) ? "log out" : "remove from account");
	}

	private void updateEmail() {
		if (mChangeEmailDialog != null) {
			if (mChangeEmailDialog.isShowing()) {
				mChangeEmailDialog.dismiss();
			}
		}
		// The target student is fixed when the dialog is built; null means the account holder's
		// own email.
		final Long studentId = (getStudent() != null) ? getStudent().getId() : null;
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(llp);
		// 8 dp are converted to pixels for the current screen density before they are used as
		// padding.
		int padding = (int) ViewUtils.dpToPx(getResources(), 8);
		ll.setPadding(padding, padding, padding, padding);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final EditText newEmailET = new EditText(this);
		newEmailET.setHint("Enter your new email address");
		newEmailET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		newEmailET.setMaxLines(1);
		newEmailET.setLayoutParams(lp);
		ll.addView(newEmailET);
		mChangeEmailDialog = new AlertDialog.Builder(this)
				.setTitle("Change Email Address")
				.setView(ll)
				.setNegativeButton("CANCEL", null)
				.setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A submit while an email change is pending does nothing. Otherwise the
						// typed text is kept in mNewEmailAddress for the response branch and sent
						// to the server.
						if (mUpdateEmailOperation == null) {
							mNewEmailAddress = newEmailET.getText().toString();
							String newEmail = newEmailET.getText().toString();
							showProgressBar();
							mUpdateEmailOperation = new UpdateEmailOperation(YourProfileActivity.this);
							mUpdateEmailOperation.attach(YourProfileActivity.this);
							mUpdateEmailOperation.updateEmail(newEmail, studentId);
						}
					}
				})
				.create();
		mChangeEmailDialog.show();
	}

	private void resendEmailVerification() {
		if (mResendEmailVerificationOperation == null) {
			showProgressBar();
			mResendEmailVerificationOperation = new ResendEmailVerificationOperation(this);
			mResendEmailVerificationOperation.attach(this);
			mResendEmailVerificationOperation.resendEmailVerification();
		}
	}

	private void changePassword() {
		if (mChangePasswordDialog != null) {
			if (mChangePasswordDialog.isShowing()) {
				mChangePasswordDialog.dismiss();
			}
		}
		final Long studentId = (getStudent() != null) ? getStudent().getId() : null;
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(llp);
		int padding = (int) ViewUtils.dpToPx(getResources(), 8);
		ll.setPadding(padding, padding, padding, padding);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final EditText oldPasswordET;
		// Only the account holder must enter the current password. For a student the field is
		// never created, and null is sent as the old password.
		if (studentId == null) {
			oldPasswordET = new EditText(this);
			oldPasswordET.setHint("Enter current password");
			oldPasswordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			oldPasswordET.setMaxLines(1);
			oldPasswordET.setLayoutParams(lp);
		} else {
			oldPasswordET = null;
		}
		final EditText newPasswordET = new EditText(this);
		newPasswordET.setHint("Enter new password");
		newPasswordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newPasswordET.setMaxLines(1);
		newPasswordET.setLayoutParams(lp);
		final EditText newPasswordConfET = new EditText(this);
		newPasswordConfET.setHint("Confirm new password");
		newPasswordConfET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newPasswordConfET.setMaxLines(1);
		newPasswordConfET.setLayoutParams(lp);
		if (oldPasswordET != null) {
			ll.addView(oldPasswordET);
		}
		ll.addView(newPasswordET);
		ll.addView(newPasswordConfET);
		mChangePasswordDialog = new AlertDialog.Builder(this)
				.setTitle("Change Password")
				.setView(ll)
				.setNegativeButton("CANCEL", null)
				.setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String oldPassword = (oldPasswordET != null) ? oldPasswordET.getText().toString() : null;
						String newPassword = newPasswordET.getText().toString();
						String newPasswordConfirm = newPasswordConfET.getText().toString();
						// Kept so update() can store it locally on success. The new password and
						// its confirmation are both sent as typed, with no comparison made here.
						mNewPassword = newPassword;
						if (mUpdatePasswordOperation == null) {
							showProgressBar();
							mUpdatePasswordOperation = new UpdatePasswordOperation(YourProfileActivity.this);
							mUpdatePasswordOperation.attach(YourProfileActivity.this);
							mUpdatePasswordOperation.updatePassword(oldPassword, newPassword, newPasswordConfirm, studentId);
						}
					}
				})
				.create();
		mChangePasswordDialog.show();
	}

	private void updateName() {
		if (mUpdateNameDialog != null) {
			if (mUpdateNameDialog.isShowing()) {
				mUpdateNameDialog.dismiss();
			}
		}
		Student student = getStudent();
		// The name is split on single spaces and used only when it has exactly two parts. "Ann
		// Lee" prefills Ann and Lee, while "Mary Ann Lee" gives three parts and leaves both fields
		// empty.
		String fullName = (student == null) ? mPrefs.getUserName() : student.getUserName();
		String firstName = "";
		String lastName = "";
		if (fullName != null) {
			String[] name = fullName.split(" ");
			if (name.length == 2) {
				firstName = name[0];
				lastName = name[1];
			}
		}
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(llp);
		int padding = (int) ViewUtils.dpToPx(getResources(), 8);
		ll.setPadding(padding, 0, padding, padding);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final TextView firstNameLabel = new TextView(this);
		firstNameLabel.setPadding(padding / 2, padding, padding, 0);
		firstNameLabel.setText("First Name");
		final EditText firstNameET = new EditText(this);
		if (firstName.length() > 0) {
			firstNameET.setText(firstName);
		}
		firstNameET.setHint("Enter new first name");
		firstNameET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		firstNameET.setMaxLines(1);
		firstNameET.setLayoutParams(lp);
		final TextView lastNameLabel = new TextView(this);
		lastNameLabel.setPadding(padding / 2, padding, padding, 0);
		lastNameLabel.setText("Last Name");
		final EditText lastNameET = new EditText(this);
		if (lastName.length() > 0) {
			lastNameET.setText(lastName);
		}
		lastNameET.setHint("Enter new last name");
		lastNameET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		lastNameET.setMaxLines(1);
		lastNameET.setLayoutParams(lp);
		ll.addView(firstNameLabel);
		ll.addView(firstNameET);
		ll.addView(lastNameLabel);
		ll.addView(lastNameET);
		// The positive button gets no listener here. The one attached in onShow replaces the
		// default handler, so the dialog stays open when a field is empty.
		mUpdateNameDialog = new AlertDialog.Builder(this)
				.setTitle("Update Name")
				.setView(ll)
				.setNegativeButton("CANCEL", null)
				.setPositiveButton("SUBMIT", null)
				.create();
		mUpdateNameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// getButton returns the button only once the dialog has been shown, which is why
				// the click handler is attached in this listener.
				Button submitButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				submitButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String firstName = firstNameET.getText().toString();
						String lastName = lastNameET.getText().toString();
						// The last name is checked before the first, so when both are empty the
						// first-name field receives focus.
						boolean cancel = false;
						View focusView = null;
						// Check that a last name was entered.
						if (TextUtils.isEmpty(lastName)) {
							lastNameET.setError("Field must not be empty");
							focusView = lastNameET;
							cancel = true;
						}
						// Check that a first name was entered.
						if (TextUtils.isEmpty(firstName)) {
							firstNameET.setError("Field must not be empty");
							focusView = firstNameET;
							cancel = true;
						}
						if (cancel) {
							// There was an error; keep the dialog open and focus the
							// first form field with an error.
							focusView.requestFocus();
						} else {
							Long studentId = null;
							if (student != null) {
								studentId = student.getId();
							}
							showProgressBar();
							// This start has no null check on mUpdateNameOperation. Dismissing the
							// dialog right after the start removes the button that started it.
							mUpdateNameOperation = new UpdateNameOperation(YourProfileActivity.this);
							mUpdateNameOperation.attach(YourProfileActivity.this);
							mUpdateNameOperation.updateName(firstName, lastName, studentId);
							dialog.dismiss();
						}
					}
				});
			}
		});
		mUpdateNameDialog.show();
	}

	private void logOut() {
		mLogOutAlert = new AlertDialog.Builder(this)
				.setTitle("Confirm")
				.setMessage("Are you sure you want to log out?")
				.setNegativeButton("NO", null)
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The base class's teardown runs before LogOutUtils ends the session.
						tearDownSentry();
						LogOutUtils.logOut(YourProfileActivity.this);
					}
				})
				.create();
		mLogOutAlert.show();
	}

	private void disassociate() {
		final Student student = getStudent();
		// Only a shown student can be removed, so with no student the button does nothing.
		if (student == null) {
			return;
		}
		// A dialog left showing from an earlier tap is closed before the new one is built, so only
		// one is ever on screen.
		if (mDisassociateConfirmDialog != null) {
			if (mDisassociateConfirmDialog.isShowing()) {
				mDisassociateConfirmDialog.dismiss();
				mDisassociateConfirmDialog = null;
			}
		}
		mDisassociateConfirmDialog = new AlertDialog.Builder(this)
				.setTitle("Confirm")
				.setMessage("Are you sure you wan't to remove " + student.getFirstName() + " from your account?")
				.setNegativeButton("NO", null)
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A second YES while a removal is pending does nothing.
						if (mDisassociateStudentOperation == null) {
							showProgressBar();
							mDisassociateStudentOperation = new DisassociateStudentOperation(YourProfileActivity.this);
							mDisassociateStudentOperation.attach(YourProfileActivity.this);
							mDisassociateStudentOperation.disassociateStudent(student.getId());
						}
					}
				})
				.create();
		mDisassociateConfirmDialog.show();
	}

	private void deleteAccount() {
		showNotImplemented();
	}

	private void setupAccountRequests() {
		UserController ctrl = getUserController();
		// The card is hidden when the account lacks request access, or when a parent is viewing
		// one of their students; requests are handled only from the account's own profile.
		if (!ctrl.getAccountAccess().contains(UserController.AccountAccess.ACCOUNT_REQUESTS) ||
				(ctrl.getAccountType() == UserController.AccountType.PARENT && getStudent() != null)) {
			mAccountRequestsCard.setVisibility(View.GONE);
		} else {
			// Every stored request is loaded. The same list instance backs the adapter and is
			// edited in update(), so notifyDataSetChanged() picks up a removal.
			mAccountAccessRequests = SugarRecord.listAll(StudentAccountAccessRequest.class);
			if (mAccountAccessRequests == null || mAccountAccessRequests.size() == 0) {
				mAccountAccessRequestLV.setVisibility(View.GONE);
				mNoRequests.setVisibility(View.VISIBLE);
			} else {
				mAccountAccessRequestLV.setVisibility(View.VISIBLE);
				mNoRequests.setVisibility(View.GONE);
				mAccountAccessRequestAdapter = new AccessRequestAdapter(this, mAccountAccessRequests, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
						// The adapter reports the tapped button's view, and its id tells allow
						// from deny; the position selects the request.
						int id = view.getId();
						mSelectedAccountAccessRequest = mAccountAccessRequests.get(position);
						switch (id) {
							case R.id.allow_btn:
								grantExistingStudentRequest(mSelectedAccountAccessRequest);
								break;
							case R.id.deny_btn:
								denyExistingStudentRequest(mSelectedAccountAccessRequest);
								break;
							default:
								break;
						}
					}
				});
				mAccountAccessRequestLV.setAdapter(mAccountAccessRequestAdapter);
			}
		}
	}

	private void grantExistingStudentRequest(StudentAccountAccessRequest request) {
		if (mRequestExistingStudentOperation == null) {
			showProgressBar();
			mRequestExistingStudentOperation = new RequestExistingStudentOperation(this);
			mRequestExistingStudentOperation.attach(this);
			// Sends the action "grant" together with the requested student's and the requesting
			// parent's usernames; denyExistingStudentRequest sends "deny" with the same pair.
			mRequestExistingStudentOperation.requestExistingStudent("grant", request.getRequestedStudentUsername(), request.getRequesterParentUsername());
		}
	}

	private void denyExistingStudentRequest(StudentAccountAccessRequest request) {
		if (mRequestExistingStudentOperation == null) {
			showProgressBar();
			mRequestExistingStudentOperation = new RequestExistingStudentOperation(this);
			mRequestExistingStudentOperation.attach(this);
			mRequestExistingStudentOperation.requestExistingStudent("deny", request.getRequestedStudentUsername(), request.getRequesterParentUsername());
		}
	}

	private void setupCurrentSchool() {
		UserController ctrl = getUserController();
		// The card is only hidden here; the school details and the button below are still filled
		// in either way.
		if (!ctrl.getAccountAccess().contains(UserController.AccountAccess.SCHOOL)) {
			mCurrentSchoolCard.setVisibility(View.GONE);
		}
		School school = ctrl.getSchool();
		if (school != null) {
			// The logo URL is the base URL followed by the school's logo path.
			URLImageLoader.loadImage(com.ixtador.customerapp.Constants.getBaseUrl() + school.getLogoPath(), mSchoolLogo);
			mSchoolName.setText(school.getName());
			mSchoolLocation.setText(school.getCity() + ", " + school.getState());
		}
		mChangeSchoolBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(YourProfileActivity.this, SignupStep3Activity.class);
				Bundle extras = new Bundle();
				Student student = getStudent();
				if (student != null) {
					// Opens the signup school step in search-only mode. When a student is shown,
					// its id is passed so the new school applies to that student.
					extras.putLong("new_student_id", student.getId());
				}
				extras.putBoolean("search_only", true);
				intent.putExtras(extras);
				startActivityForResult(intent, REQUEST_SCHOOL_UPDATED);
			}
		});
	}

	private void storeAlertPreferences() {
		boolean isAlertActive = mAlertToggle.isChecked();
		// The selected spinner label is mapped back to the frequency value that is stored.
		int notifFreq = AlertPreferencesUtils.getNotifFreqFromSelection((String) mNotifFreqSpinner.getSelectedItem());
		mPrefs.setAlertsActiveStatus(isAlertActive);
		mPrefs.setNotificationFrequency(notifFreq);
		// apply() writes in the background, unlike the commit() calls in update().
		mPrefs.apply();
		Toast.makeText(this, "Notification Preferences Saved", Toast.LENGTH_SHORT).show();
	}

	private void initializeAlertPrefsViews() {
		boolean isAlertActive = mPrefs.getAlertsActiveStatus();
		int notifFreq = mPrefs.getNotificationFrequency();
		mAlertToggle.setChecked(isAlertActive);
		mNotifFreqSpinner.setSelection(AlertPreferencesUtils.getSpinnerItemIndex(notifFreq), false);
	}

	private void setAlertPrefsViewStates() {
		if (mAlertToggle.isChecked()) {
			mNotifFreqSpinner.setEnabled(true);
			ViewCompat.setAlpha(mNotifFreqSpinner, 1.0f);
		} else {
			mNotifFreqSpinner.setEnabled(false);
			// A disabled spinner is dimmed to 38% opacity so the off state is visible.
			ViewCompat.setAlpha(mNotifFreqSpinner, 0.38f);
		}
		if (mAllowAlertPrefsSave) {
			mAlertPrefsSaveBtn.setEnabled(true);
		} else {
			mAlertPrefsSaveBtn.setEnabled(false);
		}
	}

	private void storeMKSPreferences() {
		boolean alertActive = mMKSAlertToggle.isChecked();
		// 20.0 is kept when parsing fails. The parse uses the device's currency format, so in a US
		// English locale "$15.50" stores 15.5 while "15.50", without the symbol, throws
		// ParseException and stores 20.0.
		float defaultBalanceThreshold = 20.0f;
		try {
			defaultBalanceThreshold = NumberFormat.getCurrencyInstance().parse(mMKSDefaultBalanceThreshold.getText().toString()).floatValue();
		} catch (ParseException e) {
			SageLog.e(e.getMessage());
		}
		mPrefs.setMKSAlertLowBalance(alertActive);
		mPrefs.setMKSDefaultBalanceThreshold(defaultBalanceThreshold);
		mPrefs.apply();
		// The low-balance alarm is set up or cancelled to match the toggle each time the settings
		// are saved.
		if (alertActive) {
			MKSAccountUtils.setupLowBalanceAlertAlarm(this);
		} else {
			MKSAccountUtils.killLowBalanceAlertAlarm(this);
		}
		Toast.makeText(this, "MKS Preferences Saved", Toast.LENGTH_SHORT).show();
	}

	private void initializeMKSAlertViews() {
		boolean alertLowBalance = mPrefs.getMKSAlertLowBalance();
		float defaultBalanceThreshold = mPrefs.getMKSDefaultBalanceThreshold();
		mMKSAlertToggle.setChecked(alertLowBalance);
		// The threshold is shown in the same currency format that storeMKSPreferences parses, so
		// 20.0 appears as "$20.00" in a US English locale and is read back unchanged.
		NumberFormat format = NumberFormat.getCurrencyInstance();
		mMKSDefaultBalanceThreshold.setText(format.format(defaultBalanceThreshold));
	}

	private void setMKSAlertViewStates() {
		if (mMKSAlertToggle.isChecked()) {
			mMKSDefaultBalanceThreshold.setEnabled(true);
		} else {
			mMKSDefaultBalanceThreshold.setEnabled(false);
		}
		if (mAllowMKSAlertSave) {
			mMKSSaveButton.setEnabled(true);
		} else {
			mMKSSaveButton.setEnabled(false);
		}
	}

	private void setupUserIcon() {
		Student student = getStudent();
		// A null path, from a new account or a student with no photo, shows the bundled default
		// icon instead of loading a URL.
		String imagePath = (student == null) ? mPrefs.getUserProfileImagePath() : student.getUserProfileImagePath();
		if (imagePath == null) {
			mUserProfileImage.setImageResource(R.drawable.ic_default_user);
		} else {
			// Photo URLs are the base URL, the intranet path and the stored relative path joined
			// in that order.
			URLImageLoader.loadImage(com.ixtador.customerapp.Constants.getBaseUrl() + com.ixtador.customerapp.Constants.INTRANET_PATH + imagePath, mUserProfileImage);
		}
		mUserProfileImageEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectUserProfileImage();
			}
		});
	}

	private void setupUserName() {
		Student student = getStudent();
		// getUserName holds the display name, while setupUserEmail reads getUsername, the login
		// that the email-change branch sets to the address.
		String userName = (student == null) ? mPrefs.getUserName() : student.getUserName();
		mUserName.setText(userName);
	}

	private void setupUserEmail() {
		Student student = getStudent();
		String userEmail = (student == null) ? mPrefs.getUsername() : student.getUsername();
		mUserEmail.setText(userEmail);
	}

	private void selectUserProfileImage() {
		// Without WRITE_EXTERNAL_STORAGE the chooser does not open. Permission is requested
		// instead, and the user has to tap the edit icon again once it is granted.
		int permissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its full-size photo to the crop library's capture Uri, which
			// getPickImageResultUri returns when the capture comes back.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, CropImage.getCaptureImageOutputUri(this));
			Intent chooserIntent = Intent.createChooser(intent, "Take or select a photo");
			// Adds the camera as an extra entry in the chooser next to gallery apps, and both
			// return through the CropImage pick request (200), which crops before uploading.
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
			startActivityForResult(chooserIntent, CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);
		} else {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1234);
		}
	}

	private void showNotImplemented() {
		showAlert("Sorry", "This feature has not been implemented yet");
	}


}
