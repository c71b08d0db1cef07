/*
 * Robolectric tests that drive the children, child-management and own-profile screens end to end
 * against the HTTP server held in mServer. They assert on the server's store, Sugar records,
 * shared preferences, AccountManager, toasts, dialogs and notifications. Each test signs in with
 * logIn, builds screens with build, and moves the main looper through click and idle so that
 * posted work runs; waitFor covers results that arrive later. A PushServer is started per test,
 * and its port is published as a system property. With it, device can run a
 * PushNotificationService so that requests posted over raw HTTP by sendFromAnotherDevice arrive as
 * notifications.
 */
package com.ixtador.customerapp;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.ixtador.customerapp.authentication.AuthenticationUtils;
import com.ixtador.customerapp.controller.alertnotification.AlertNotificationController;
import com.ixtador.customerapp.datamodel.MKSAccount;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.datamodel.StudentAccountAccessRequest;
import com.ixtador.customerapp.network.handler.VerifyEmailHandler;
import com.ixtador.customerapp.network.networkmodel.requestexistingstudent.RequestExistingStudentRequest;
import com.ixtador.customerapp.network.networkmodel.userProfileImage.UserProfileImageResponse;
import com.ixtador.customerapp.network.networkmodel.verifyemail.VerifyEmailResponse;
import com.ixtador.customerapp.operations.UserProfileImageOperation;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.activity.ChildrenProfilesActivity;
import com.ixtador.customerapp.ui.activity.HomeParentActivity;
import com.ixtador.customerapp.ui.activity.LoginRegisterActivity;
import com.ixtador.customerapp.ui.activity.ManageStudentActivity;
import com.ixtador.customerapp.ui.activity.SelectSchoolActivity;
import com.ixtador.customerapp.ui.activity.SignupStep3Activity;
import com.ixtador.customerapp.ui.activity.YourProfileActivity;
import com.ixtador.customerapp.utils.AlertPreferencesUtils;
import com.ixtador.sagepushnotification.SagePushNotification;
import com.ixtador.sagepushnotification.service.PushNotificationService;
import com.ixtador.stubserver.PushServer;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.stubserver.StubServer;
import com.orm.SugarRecord;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Children's accounts, managing a child and your profile, signed in against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildrenTest extends ServerTestBase {

    /**
     * Push server for the current test only, built on top of mServer in startPush and stopped in
     * stopPush.
     */
    private PushServer mPush;

    @Before
    public void startPush() {
        // JUnit 4 runs the base class's @Before methods before this one, so mServer already exists
        // here. The port actually used is read back through getPort rather than taken from the
        // second argument.
        mPush = PushServer.start(mServer, 0);
        // Set before any screen is built in the test body, so every push client created during the
        // test sees this test's port.
        System.setProperty("customerapp.push_port", String.valueOf(mPush.getPort()));
    }

    @After
    public void stopPush() {
        // Teardown runs in reverse of setup. Dropping the push singleton first means the next
        // test's device call builds a new client, and clearing the property leaves no stale port
        // behind.
        SagePushNotification.destroyInstance();
        System.clearProperty("customerapp.push_port");
        mPush.stop();
    }

    // ---- children's profiles ----

    @Test
    public void listsChildrenAndOpensOne() {
        // The children screen keeps its list on view-pager page 0 and its add-child form on page
        // 1.
        logIn("parent");
        ChildrenProfilesActivity activity = build(ChildrenProfilesActivity.class, null);
        // page returns the pager's fragment, so getView is the list that is actually shown.
        ListView list = page(activity, 0).getView().findViewById(R.id.list_view);

        assertEquals(2, list.getAdapter().getCount());
        View sam = list.getAdapter().getView(0, null, list);
        assertEquals("Sam Parker", text(sam, R.id.child_name));
        assertEquals("Maple Grove Elementary", text(sam, R.id.child_school));
        // Tapping row 0, passed with row id 2, must start the manage screen for the child whose id
        // is 2.
        list.performItemClick(sam, 0, 2);

        Intent manage = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManageStudentActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals(2L, manage.getLongExtra(ManageStudentActivity.CHILD_ID, -1));
    }

    @Test
    public void createsANewChildInTwoStepsThenItsSchool() {
        // The first Continue only reveals step two and relabels the button; nothing is sent yet.
        logIn("parent");
        View form = newChildForm();
        click(form, R.id.continue_btn);
        assertEquals(View.VISIBLE, form.findViewById(R.id.step2_layout).getVisibility());
        assertEquals("Register", text(form, R.id.continue_btn));

        // Matching passwords, so this Continue submits the registration.
        fillNewChild(form, "Password1!");
        click(form, R.id.continue_btn);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        StubServer.Account child = mServer.store().account("zoe");
        assertEquals("Zoe", child.firstName);
        // The new account must be linked to the parent on the server and stored locally under the
        // same id.
        assertTrue(mServer.store().account("parent").students.contains(child.id));
        assertEquals("Zoe", SugarRecord.findById(Student.class, child.id).getFirstName());

        Intent school = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SignupStep3Activity.class.getName(), school.getComponent().getClassName());
        assertEquals(child.id, school.getLongExtra("new_student_id", -1));
        // The first school found for this zip has id 2, so choosing it gives the new account
        // schoolId 2.
        chooseSchool(school, "62704");
        assertEquals(2, mServer.store().account("zoe").schoolId);
    }

    @Test
    public void mismatchedPasswordsStopTheNewChild() {
        logIn("parent");
        View form = newChildForm();
        click(form, R.id.continue_btn);
        // The confirm entry differs from the Password1! typed into the password entry, so
        // validation must reject the form.
        fillNewChild(form, "Password2!");
        click(form, R.id.continue_btn);

        EditText confirm = form.findViewById(R.id.confirm_password_entry);
        // The error is placed on the confirm field, and that field takes focus.
        assertEquals(mContext.getString(R.string.error_password_match), String.valueOf(confirm.getError()));
        assertTrue(confirm.hasFocus());
        // Advances the looper clock 300 ms, so any delayed work would have run before the check
        // that no account was created.
        idleFor(300);
        assertNull(mServer.store().account("zoe"));
    }

    @Test
    public void requestsAccessToAnExistingStudent() {
        requestAccess("parent", "liam");
        waitForAlert("Your request has been sent");
        StubServer.AccessRequest request = mServer.store().accessRequests.get(0);
        assertEquals("parent", request.requesterParentUsername);
        assertEquals("liam", request.requestedStudentUsername);

        // Liam was signed out; his profile lists the request once he logs in.
        logIn("liam");
        // The student's own profile reads pending requests into this list after log-in.
        ListView requests = build(YourProfileActivity.class, null).findViewById(R.id.account_access_request_lv);
        assertEquals(1, requests.getAdapter().getCount());
        assertEquals("parent", ((StudentAccountAccessRequest) requests.getAdapter().getItem(0)).getRequesterParentUsername());
    }

    // ---- managing a child ----

    @Test
    public void renamesAChild() {
        ManageStudentActivity activity = manageSam();
        // The edit button opens the name field; saving sends the full name, which the server
        // splits.
        click(activity, R.id.edit_name_btn);
        ((EditText) activity.findViewById(R.id.edit_child_name)).setText("Samuel Parker");
        click(activity, R.id.save_name_btn);

        waitFor(() -> "Child name updated successfully".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // "Samuel Parker" gives first name "Samuel" on the server and in the local record, while
        // the header shows the full name again.
        assertEquals("Samuel", mServer.store().account("student").firstName);
        assertEquals("Samuel", SugarRecord.findById(Student.class, 2L).getFirstName());
        assertEquals("Samuel Parker", text(activity.getWindow().getDecorView(), R.id.child_name));
    }

    @Test
    public void deniesAndAllowsAChildsAccess() {
        ManageStudentActivity activity = manageSam();
        // A child that is allowed access starts with the button offering to revoke it.
        Button access = activity.findViewById(R.id.access_btn);
        assertEquals("Revoke Access", access.getText().toString());

        click(activity, R.id.access_btn);
        // contentEquals, because getText returns a CharSequence and not a String.
        waitFor(() -> "Give Access".contentEquals(access.getText()));
        assertFalse(mServer.store().account("student").allowedAccess);
        assertFalse(SugarRecord.findById(Student.class, 2L).getAllowedAccess());

        click(activity, R.id.access_btn);
        waitFor(() -> "Revoke Access".contentEquals(access.getText()));
        assertTrue(mServer.store().account("student").allowedAccess);

        // A refusal shows the reason and gives the button back.
        mServer.store().account("parent").students.remove(2L);
        click(activity, R.id.access_btn);
        waitForAlert("That student is not linked to your account");
        idle();
        // Idling after the alert lets its callbacks finish before the switcher's child index is
        // checked.
        assertEquals(0, ((ViewSwitcher) activity.findViewById(R.id.access_switcher)).getDisplayedChild());
    }

    @Test
    public void theUpArrowLeavesAChildsScreenAndTheSchoolSearch() {
        ManageStudentActivity child = manageSam();
        SelectSchoolActivity search = build(SelectSchoolActivity.class, null);
        // The same up-arrow check runs on both screens; each must finish itself.
        for (Activity screen : new Activity[] {child, search}) {
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void changesAChildsSchool() {
        ManageStudentActivity activity = manageSam();
        click(activity, R.id.change_school_btn);
        // The child's screen opens the school search for a result and passes the child's id as
        // new_student_id.
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2L, search.intent.getLongExtra("new_student_id", -1));

        Activity step3 = chooseSchool(search.intent, "62704");
        // The search result code is fed back as if the search screen had returned, with no data
        // intent. The idle then lets the screen send the change and redraw.
        shadowOf(activity).receiveResult(search.intent, shadowOf(step3).getResultCode(), null);
        idle();
        assertEquals(2, mServer.store().account("student").schoolId);
        assertEquals("Lincoln High School", text(activity.getWindow().getDecorView(), R.id.school_name));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changesAChildsPhoto() throws Exception {
        ManageStudentActivity activity = manageSam();
        click(activity, R.id.user_icon);
        pickAndCrop(activity);

        waitFor(() -> SugarRecord.findById(Student.class, 2L).getUserProfileImagePath() != null);
        String path = mServer.store().account("student").profileImagePath;
        // The stored image path on the server starts with the child's id, here 2, and must match
        // the local record.
        assertTrue(path, path.startsWith("profile-images/2-"));
        assertEquals(path, SugarRecord.findById(Student.class, 2L).getUserProfileImagePath());
    }

    @Test
    public void parentAllowsARequestForAChildFromItsAlert() throws Exception {
        // Turning "other" into a parent account lets it make access requests.
        mServer.store().account("other").accountType = "parent";
        // Only the parent's device is connected, so only the parent receives the request push.
        device("parent");
        requestFromAnotherDevice("other", "student");
        // The alert for a request about a child opens that child's management screen.
        Intent alerted = requestAlert();
        assertEquals(ManageStudentActivity.class.getName(), alerted.getComponent().getClassName());

        ManageStudentActivity activity = build(ManageStudentActivity.class, alerted);
        ViewGroup requests = activity.findViewById(R.id.access_request_layout);
        // One pending request for this child is shown as a row with its own allow and deny
        // buttons.
        assertEquals(1, requests.getChildCount());
        assertTrue(text(requests.getChildAt(0), R.id.requester_username).startsWith("other is requesting access to student"));
        click(requests.getChildAt(0), R.id.allow_btn);
        // Allowing removes the request locally and on the server, and links the requester to child
        // 2.
        waitFor(() -> StudentAccountAccessRequest.getCount() == 0);
        assertTrue(mServer.store().accessRequests.isEmpty());
        assertTrue(mServer.store().account("other").students.contains(2L));

        // A later alert that opens another child's screen leaves this alert's child as it was.
        requestFromAnotherDevice("parent", "liam");
        // A student grants a second request, which posts a grant alert and a new request alert on
        // this device.
        sendFromAnotherDevice("liam", "grant", "parent", "liam");
        // Waiting for the grant alert means the later pushes have been handled before the request
        // alert is read again.
        alertText(Constants.GRANT_EXISTING_STUDENT_NOTIFY_ID);
        // The request alert's saved intent still targets child 2 after the later alerts.
        assertEquals(2L, requestAlert().getLongExtra(ManageStudentActivity.CHILD_ID, -1));
    }

    @Test
    public void anEmptyStudentIdNumberIsRefused() {
        logIn("parent");
        // An empty number is rejected on the field, and no MKSAccount row is created.
        ManageStudentActivity activity = saveStudentIdNum(2, "");

        EditText number = activity.findViewById(R.id.student_id_num);
        assertEquals("The student ID number entered cannot be empty", String.valueOf(number.getError()));
        assertEquals(0, SugarRecord.count(MKSAccount.class));
    }

    @Test
    public void removesAChild() {
        ManageStudentActivity activity = manageSam();
        click(activity, R.id.remove_account_btn);
        // Removal asks for confirmation first; the positive button confirms it.
        AlertDialog verify = ShadowAlertDialog.getLatestAlertDialog();
        verify.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The screen finishes once the server has deleted the child, and the local record is gone
        // too.
        waitFor(activity::isFinishing);
        assertNull(mServer.store().account("student"));
        assertNull(SugarRecord.findById(Student.class, 2L));
    }

    // ---- your profile ----

    @Test
    public void verifiesAndResendsTheEmail() {
        // The "student" account starts with an unverified e-mail, so its profile opens with a
        // prompt.
        logIn("student");
        YourProfileActivity activity = build(YourProfileActivity.class, null);
        waitForAlert("Please verify your email");
        View resend = activity.findViewById(R.id.resend_email_verification_email_btn);
        assertEquals(View.VISIBLE, resend.getVisibility());

        click(activity, R.id.resend_email_verification_email_btn);
        waitForAlert("An email has been sent to student. Follow the instructions");
        // Building the profile again checks the e-mail status once more; the test expects the
        // preference to become true after the resend.
        build(YourProfileActivity.class, null);
        waitFor(() -> prefs().isEmailVerified());
    }

    @Test
    public void studentAllowsOneRequestAndDeniesTheOther() throws Exception {
        // Both "parent" and the re-typed "other" can request the same student.
        mServer.store().account("other").accountType = "parent";
        device("liam");
        requestFromAnotherDevice("parent", "liam");
        requestFromAnotherDevice("other", "liam");
        // Both requests must be stored locally before the alert is opened.
        waitFor(() -> StudentAccountAccessRequest.getCount() == 2);
        Intent alerted = requestAlert();
        // For a student, the request alert opens the student's own profile, where requests are
        // listed.
        assertEquals(YourProfileActivity.class.getName(), alerted.getComponent().getClassName());

        YourProfileActivity activity = build(YourProfileActivity.class, alerted);
        ListView list = activity.findViewById(R.id.account_access_request_lv);
        assertEquals(2, list.getAdapter().getCount());
        // getView builds a fresh row each time, so each click uses the current first row: allow
        // the first request, then deny the one that is left.
        click(list.getAdapter().getView(0, null, list), R.id.allow_btn);
        waitFor(() -> list.getAdapter().getCount() == 1);
        click(list.getAdapter().getView(0, null, list), R.id.deny_btn);
        waitFor(() -> StudentAccountAccessRequest.getCount() == 0);
        assertTrue(mServer.store().accessRequests.isEmpty());

        // device signs in again, and the new client receives the push that was queued for that
        // account.
        device("parent");
        assertEquals("You have been granted access to liam's account", alertText(Constants.GRANT_EXISTING_STUDENT_NOTIFY_ID));
        device("other");
        // The grant text names the student by username, while the deny text uses the student's
        // full name.
        assertEquals("You have been denied access to Liam Chen's account", alertText(Constants.DENY_EXISTING_STUDENT_NOTIFY_ID));

        // A grant that comes in while signed in keeps the nutrition program of Emma's school.
        requestFromAnotherDevice("other", "emma");
        sendFromAnotherDevice("emma", "grant", "other", "emma");
        // Waits for the new grant specifically, since an earlier grant alert may already exist
        // under the same id.
        waitFor(() -> alertText(Constants.GRANT_EXISTING_STUDENT_NOTIFY_ID).endsWith("emma's account"));
        // A school-specific preference must survive the grant that arrives while the account is
        // signed in.
        assertEquals("https://nutrition.example/lincoln-high", prefs().getNutritionProgram());
    }

    @Test
    public void aRequestAnsweredWhileTheParentWasSignedOutIsNotAlertedToThem() throws Exception {
        mServer.store().account("other").accountType = "parent";
        // The request and its grant both happen before the parent's device connects.
        requestFromAnotherDevice("other", "emma");
        sendFromAnotherDevice("emma", "grant", "other", "emma");
        device("parent");
        // The grant already cleared the request, so the parent sees no request in its local store.
        assertEquals(0, StudentAccountAccessRequest.getCount());

        // Pushes come in order, so once this one is in, any left for Emma's request came first.
        requestFromAnotherDevice("other", "student");
        // Sugar queries by column name, which is the field name in upper snake case.
        waitFor(() -> !SugarRecord.find(StudentAccountAccessRequest.class, "REQUESTED_STUDENT_USERNAME = ?", "student").isEmpty());
        assertEquals(1, StudentAccountAccessRequest.getCount());
        // Exactly one request stored means nothing from the earlier grant was added as a request.
        assertEquals("User other is requesting access to student's account", alertText(Constants.REQUEST_EXISTING_STUDENT_NOTIFY_ID));
    }

    @Test
    public void yourProfileOpenedTwiceLeavesNoEmailCheckListening() {
        logIn("student");
        // Opening the profile twice checks that each opening's e-mail handler is gone once its
        // response is handled.
        for (int i = 0; i < 2; i++) {
            YourProfileActivity activity = build(YourProfileActivity.class, null);
            // A filled user-name field shows that the screen finished its start-up requests.
            waitFor(() -> !text(activity.getWindow().getDecorView(), R.id.user_name).isEmpty());
        }

        // A response that no handler listens for waits for the next one to register.
        ResponseEventBus.getInstance(mContext).handleResponse(null, VerifyEmailHandler.class);
        // Single-element array, so that the anonymous listener can set a flag the test reads.
        boolean[] waited = {false};
        new VerifyEmailHandler(mContext, new VerifyEmailHandler.VerifyEmailListener() {
            public void onVerifyEmail(VerifyEmailResponse response) { }
            public void onVerifyEmailFailure(VerifyEmailResponse response) { waited[0] = true; }
        });
        // The new handler receiving the stored response as a failure proves that no handler from
        // either screen was still listening.
        assertTrue(waited[0]);
    }

    @Test
    public void changesTheEmailThenLogsInWithIt() {
        // Registered from the launcher, the account's username is its e-mail address.
        Activity launcher = build(LoginRegisterActivity.class, null);
        click(launcher, R.id.register_btn);
        // Values and fields are parallel arrays; username and e-mail get the same text, which
        // matches the account key used later.
        String[] values = {"Pat", "Parker", "pat@old.example", "pat@old.example", "Password1!", "Password1!"};
        int[] fields = {R.id.first_name, R.id.last_name, R.id.email_address, R.id.username, R.id.password, R.id.password_conf};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) launcher.findViewById(fields[i])).setText(values[i]);
        }
        click(launcher, R.id.register);
        // Taking the started activity off the queue shows that registration went through and
        // leaves the queue empty for the log-out later.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        YourProfileActivity activity = build(YourProfileActivity.class, null);
        click(activity, R.id.update_email_btn);
        androidx.appcompat.app.AlertDialog dialog = latestDialog();
        // The e-mail dialog's first text field holds the new address.
        edits(dialog)[0].setText("pat@new.example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Changing the e-mail also changes the username, re-keys the server account, clears
        // verification and moves the auth token to the new name.
        waitFor(() -> "pat@new.example".equals(prefs().getUsername()));
        assertEquals("pat@new.example", mServer.store().account("pat@new.example").email);
        assertFalse(prefs().isEmailVerified());
        assertEquals("pat@new.example", mServer.usernameForToken(AuthenticationUtils.getAuthToken(mContext)));

        // After logging out, a log-in with the new address must reach the parent home screen.
        click(activity, R.id.log_out_disassociate_btn);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        assertEquals(HomeParentActivity.class.getName(), logIn("pat@new.example").getComponent().getClassName());
    }

    @Test
    public void changesThePassword() {
        YourProfileActivity activity = profile();
        click(activity, R.id.change_password_btn);
        androidx.appcompat.app.AlertDialog dialog = latestDialog();
        // The fields are found in breadth-first order: current password, new password,
        // confirmation.
        EditText[] fields = edits(dialog);
        fields[0].setText("Password1!");
        fields[1].setText("Newpass9#");
        fields[2].setText("Newpass9#");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitForAlert("Password updated successfully");
        assertEquals("Newpass9#", mServer.store().account("parent").password);
        // The new password must also reach the first account of the app's type in AccountManager.
        Account account = AccountManager.get(mContext).getAccountsByType("com.ixtador")[0];
        assertEquals("Newpass9#", AccountManager.get(mContext).getPassword(account));
    }

    @Test
    public void changesTheName() {
        YourProfileActivity activity = profile();
        click(activity, R.id.update_name_btn);
        androidx.appcompat.app.AlertDialog dialog = latestDialog();
        EditText[] fields = edits(dialog);
        // The name dialog opens already filled with the current first name.
        assertEquals("Pat", fields[0].getText().toString());
        fields[0].setText("Patricia");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The preferences keep first and last name joined with a space.
        waitFor(() -> "Patricia Parker".equals(prefs().getUserName()));
        assertEquals("Patricia", mServer.store().account("parent").firstName);
        waitFor(() -> "Patricia Parker".equals(text(activity.getWindow().getDecorView(), R.id.user_name)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changesTheProfilePhoto() throws Exception {
        YourProfileActivity activity = profile();
        // Storage permission is granted up front, so the photo flow can reach the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.user_icon_edit);
        // Backing out of the crop screen returns no data.
        shadowOf(activity).receiveResult(pick(activity).intent, Activity.RESULT_CANCELED, null);
        idle();
        // A cancelled crop ends with a toast and no upload.
        assertEquals("Failed to crop image", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.user_icon_edit);
        pickAndCrop(activity);

        waitFor(() -> prefs().getUserProfileImagePath() != null);
        assertEquals(mServer.store().account("parent").profileImagePath, prefs().getUserProfileImagePath());

        // The picture is fetched back by the user's id.
        UserProfileImageResponse[] fetched = new UserProfileImageResponse[1];
        UserProfileImageOperation fetch = new UserProfileImageOperation(activity);
        // The listener fills the array once the operation delivers its response.
        fetch.attach(data -> fetched[0] = (UserProfileImageResponse) data);
        // The image is looked up by the parent's server id, not by username.
        fetch.getUserProfileImage(mServer.store().account("parent").id);
        waitFor(() -> fetched[0] != null);
        assertEquals(prefs().getUserProfileImagePath(), fetched[0].userProfileImage.getProfileImagePath());
    }

    @Test
    public void savesNotificationSettings() {
        YourProfileActivity activity = profile();
        Button save = activity.findViewById(R.id.alert_prefs_save_btn);
        // Save stays disabled until a setting changes.
        assertFalse(save.isEnabled());
        ((Spinner) activity.findViewById(R.id.alert_prefs_notif_freq)).setSelection(2);
        idle();
        assertTrue(save.isEnabled());
        click(activity, R.id.alert_prefs_save_btn);

        assertEquals(3, prefs().getNotificationFrequency());
        assertEquals("Notification Preferences Saved", ShadowToast.getTextOfLatestToast());
        // Saving disables the button again until the next change.
        assertFalse(save.isEnabled());

        // Turning alerts off and saving stores the inactive status and disables the frequency
        // spinner.
        click(activity, R.id.alert_prefs_toggle);
        click(activity, R.id.alert_prefs_save_btn);
        assertFalse(prefs().getAlertsActiveStatus());
        assertFalse(activity.findViewById(R.id.alert_prefs_notif_freq).isEnabled());
    }

    @Test
    public void savesLowBalanceSettings() {
        YourProfileActivity activity = profile();
        EditText threshold = activity.findViewById(R.id.mks_default_balance_threshold);
        // The threshold field is disabled until low-balance alerts are switched on.
        assertFalse(threshold.isEnabled());
        click(activity, R.id.mks_alert_prefs_toggle);
        // Formatted with the default locale's currency format, so the screen can parse 12.5 back
        // from the field.
        threshold.setText(NumberFormat.getCurrencyInstance().format(12.5));
        click(activity, R.id.mks_prefs_save_btn);

        assertTrue(prefs().getMKSAlertLowBalance());
        assertEquals(12.5f, prefs().getMKSDefaultBalanceThreshold(), 0.001f);
        assertEquals("MKS Preferences Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changesTheSchool() {
        YourProfileActivity activity = profile();
        assertEquals("Maple Grove Elementary", text(activity.getWindow().getDecorView(), R.id.school_name));
        click(activity, R.id.change_school_btn);
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        // Unlike the child flow, the profile's search is opened with search_only and no student
        // id.
        assertTrue(search.intent.getBooleanExtra("search_only", false));

        Activity step3 = chooseSchool(search.intent, "62704");
        shadowOf(activity).receiveResult(search.intent, shadowOf(step3).getResultCode(), null);
        idle();
        assertEquals(2, mServer.store().account("parent").schoolId);
        assertEquals("Lincoln High School", text(activity.getWindow().getDecorView(), R.id.school_name));
    }

    @Test
    public void logsOut() {
        YourProfileActivity activity = profile();
        // The button's label shows that this account logs out rather than disassociates.
        assertEquals("log out", text(activity.getWindow().getDecorView(), R.id.log_out_disassociate_btn));
        click(activity, R.id.log_out_disassociate_btn);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        // Logging out removes every account of the app's type.
        assertEquals(0, AccountManager.get(mContext).getAccountsByType("com.ixtador").length);
    }

    // ---- helpers ----

    /** The requester asks for access to the student from the children screen. */
    private void requestAccess(String requester, String student) {
        logIn(requester);
        // Page 1 of the children screen holds both the new-child and existing-child forms.
        View add = addChildPage(build(ChildrenProfilesActivity.class, null));
        click(add, R.id.existing_option);
        // getRootView reaches the top of the window that holds the username field, so the add
        // button is found there as well.
        View form = add.findViewById(R.id.existing_child_username).getRootView();
        ((EditText) form.findViewById(R.id.existing_child_username)).setText(student);
        click(form, R.id.add_existing_child_btn);
        // Returns only once the server has stored a request from this requester.
        waitFor(() -> mServer.store().accessRequests.stream().anyMatch(r -> r.requesterParentUsername.equals(requester)));
    }

    /** The requester asks from another device, sending what the children screen sends. */
    private void requestFromAnotherDevice(String requester, String student) throws Exception {
        // The requester sends the request action about itself.
        sendFromAnotherDevice(requester, "request", requester, student);
    }

    /** The user sends the app's own access request call (request, grant or deny) from a device of their own. */
    private void sendFromAnotherDevice(String username, String action, String requester, String student) throws Exception {
        RequestExistingStudentRequest request = new RequestExistingStudentRequest();
        request.action = action;
        request.requesterParentUsername = requester;
        request.requestedStudentUsername = student;
        // The same endpoint and JSON body that the app uses, sent straight to the server.
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.getBaseUrl() + StubServer.CA + "/requestexistingstudent").openConnection();
        // With output enabled, HttpURLConnection sends a POST once the body is written.
        connection.setDoOutput(true);
        // A bearer token issued by the server for the given user, so the call is made as that
        // user.
        connection.setRequestProperty("Authorization", "Bearer " + mServer.tokenFor(username));
        connection.setRequestProperty("Content-Type", "application/json");
        connection.getOutputStream().write(new Gson().toJson(request).getBytes(StandardCharsets.UTF_8));
        // Reading the response code completes the exchange, so the server has acted before this
        // method returns.
        assertEquals(200, connection.getResponseCode());
    }

    /** The user's own device: signed in and connected to the push stand-in. */
    private void device(String username) {
        // The log-in itself queues the push service start that is replayed below.
        logIn(username);
        // Drops the previous user's push client, so the one started next belongs to this user.
        SagePushNotification.destroyInstance();
        // This call is expected to queue a push service start; the loop below keeps only the last
        // one queued.
        AlertNotificationController.alertPreferencesChanged(mContext);
        // The push service that log-in started last.
        Intent start = null;
        // Drains the queue of started services, so intents from earlier calls cannot match on the
        // next device call.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (PushNotificationService.class.getName().equals(next.getComponent().getClassName())) start = next;
        }
        // Runs the push service with the intent that was found, flags 0 and start id 1.
        Robolectric.buildService(PushNotificationService.class, start).create().startCommand(0, 1);
    }

    /** The screen that the latest access request alert opens. */
    private Intent requestAlert() {
        // Waits until the request alert exists before its content intent is read.
        alertText(Constants.REQUEST_EXISTING_STUDENT_NOTIFY_ID);
        // The content intent can hold several intents; the last one is the screen that ends up on
        // top.
        Intent[] intents = shadowOf(notifications().getNotification(Constants.REQUEST_EXISTING_STUDENT_NOTIFY_ID).contentIntent).getSavedIntents();
        // For a single intent the array has length 1, and index 0 is returned.
        return intents[intents.length - 1];
    }

    /** Waits for the alert and returns its text. */
    private String alertText(int id) {
        // Waits for the notification with this id to exist, then reads its text.
        waitFor(() -> notifications().getNotification(id) != null);
        return String.valueOf(notifications().getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private ShadowNotificationManager notifications() {
        // Robolectric shadow of the system notification manager, which records every posted
        // notification by id.
        return shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private YourProfileActivity profile() {
        // Both profile and manageSam act as the "parent" account.
        logIn("parent");
        return build(YourProfileActivity.class, null);
    }

    private ManageStudentActivity manageSam() {
        logIn("parent");
        return build(ManageStudentActivity.class, samIntent());
    }

    /** Types the child's MyKidsSpending student ID number on the child's screen and saves it. */
    static ManageStudentActivity saveStudentIdNum(long childId, String number) {
        // Static and built without the final idle used by build; the click below idles before and
        // after, which runs the save.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageStudentActivity.class)
                .putExtra(ManageStudentActivity.CHILD_ID, childId);
        ManageStudentActivity activity = Robolectric.buildActivity(ManageStudentActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.student_id_num)).setText(number);
        click(activity, R.id.save_student_id_num_btn);
        return activity;
    }

    private Intent samIntent() {
        // Child id 2 is the first child on the parent's list.
        return new Intent(mContext, ManageStudentActivity.class).putExtra(ManageStudentActivity.CHILD_ID, 2L);
    }

    private View newChildForm() {
        ChildrenProfilesActivity activity = build(ChildrenProfilesActivity.class, null);
        // The root view of the Continue button holds all of the form's fields.
        return addChildPage(activity).findViewById(R.id.continue_btn).getRootView();
    }

    private static View addChildPage(ChildrenProfilesActivity activity) {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        idle();
        return page(activity, 1).getView();
    }

    private static void fillNewChild(View form, String confirm) {
        ((EditText) form.findViewById(R.id.first_name_entry)).setText("Zoe");
        ((EditText) form.findViewById(R.id.last_name_entry)).setText("Parker");
        ((EditText) form.findViewById(R.id.email_entry)).setText("zoe");
        ((EditText) form.findViewById(R.id.password_entry)).setText("Password1!");
        ((EditText) form.findViewById(R.id.confirm_password_entry)).setText(confirm);
    }

    /** Runs the school search on the intent: by zip, the first school, finish. */
    private static Activity chooseSchool(Intent intent, String zip) {
        // The screen is built from the caller's intent, so its extras, such as the student id or
        // search_only, are kept.
        Activity step3 = Robolectric.buildActivity(SignupStep3Activity.class, intent).setup().get();
        ((EditText) step3.findViewById(R.id.school_entry)).setText(zip);
        click(step3, R.id.search_btn);
        ListView list = step3.findViewById(R.id.school_list);
        // The list fills in after the search response, so this waits for at least one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        click(step3, R.id.finish_btn);
        waitFor(step3::isFinishing);
        // The search must finish with RESULT_OK, and callers pass that code on to the screen that
        // opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(step3).getResultCode());
        return step3;
    }

    /** Answers the picker with a picture, runs the crop screen and returns its result. */
    private static void pickAndCrop(Activity activity) throws Exception {
        ShadowActivity.IntentForResult crop = pick(activity);
        // The crop screen is built from the intent of the screen that requested it, so it sees the
        // picked image.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        // Clicks the second child of the crop screen's content root.
        root.getChildAt(1).performClick();
        // The crop screen's own code and data are passed back, as the system would on finish.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Picks an image in the chooser that the screen opened, and returns the crop screen that it then opens. */
    private static ShadowActivity.IntentForResult pick(Activity activity) throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker must have been opened with request code 200; crop uses 203, asserted below.
        assertEquals(200, pick.requestCode);
        File file = new File(activity.getCacheDir(), "picked.png");
        // An 80 by 60 red image, written as PNG to the cache, gives the picker a real file to
        // return.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the picker with the file's URI, after which the screen must open the crop
        // screen.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        return crop;
    }

    private <T extends Activity> T build(Class<T> activityClass, Intent intent) {
        // setup takes the screen through create, start and resume; the idle runs what those
        // posted.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    private static Fragment page(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The pager's adapter supplies the fragment for this position.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private SageSharedPreferences prefs() {
        return SageSharedPreferences.getSharedPreferences(mContext);
    }

    private static androidx.appcompat.app.AlertDialog latestDialog() {
        // Idles first, so a dialog whose show call was posted is already the latest one.
        idle();
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The text fields of a dialog built in code, in order. */
    private static EditText[] edits(androidx.appcompat.app.AlertDialog dialog) {
        // Breadth-first walk: the list grows while it is read, so every view in the dialog window
        // is visited once.
        ArrayList<View> found = new ArrayList<>();
        found.add(dialog.getWindow().getDecorView());
        for (int i = 0; i < found.size(); i++) {
            View view = found.get(i);
            for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
                found.add(((ViewGroup) view).getChildAt(c));
            }
        }
        // Only text fields remain, in visit order; for example, three sibling fields come back as
        // indexes 0, 1 and 2 in layout order.
        found.removeIf(view -> !(view instanceof EditText));
        return found.toArray(new EditText[0]);
    }

    /** Waits until the latest alert's message starts with the given words. */
    private static void waitForAlert(String start) {
        // Checks for null first, because no dialog may have been shown yet.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(start));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    private static void click(View parent, int id) {
        idle();
        // performClick returns false when no click listener is set, so a button that does nothing
        // fails here.
        assertTrue(parent.findViewById(id).performClick());
        idle();
    }

    private static void idle() {
        // Runs every main-looper task that is due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Moves the main-looper clock forward, running delayed tasks as they fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

}
