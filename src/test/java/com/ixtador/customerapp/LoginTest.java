/*
 * Robolectric tests drive the launcher activity through log-in, registration and the three-step
 * signup against a StubServer that is started once per class on a free port. The server's address
 * reaches the app through the customerapp.base_url system property, which one test briefly points
 * at a closed port. Each step clicks and types into views, waits for the next started Intent, and
 * builds that activity by hand, because Robolectric records launches without running them. Waiting
 * polls the main looper against the real clock, since the app's replies arrive outside the paused
 * looper.
 */
package com.ixtador.customerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixtador.customerapp.authentication.AuthenticationUtils;
import com.ixtador.customerapp.datamodel.Credentials;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.activity.HomeParentActivity;
import com.ixtador.customerapp.ui.activity.HomeStudentActivity;
import com.ixtador.customerapp.ui.activity.LoginRegisterActivity;
import com.ixtador.customerapp.ui.activity.OnBoardingActivity;
import com.ixtador.customerapp.ui.activity.SignupStep1Activity;
import com.ixtador.customerapp.ui.activity.SignupStep2Activity;
import com.ixtador.customerapp.ui.activity.SignupStep3Activity;
import com.ixtador.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/**
 * Log-in, registration and the three signup steps, from the launcher against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * All tests share this server and read its account store to check what the app sent.
     */
    private static StubServer sServer;

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the system pick a free port, and getBaseUrl then reports it.
        sServer = StubServer.start(0);
        // Every activity built after this point sends its requests to this address.
        System.setProperty("customerapp.base_url", sServer.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
        // Clearing the property keeps later test classes from reaching a server that has stopped.
        System.clearProperty("customerapp.base_url");
    }

    @Test
    public void parentLogsInToParentHome() {
        // logIn returns the class name of the screen opened after log-in.
        assertEquals(HomeParentActivity.class.getName(), logIn("parent", "Password1!"));
        assertNotNull(Credentials.getCredentials());
        // A successful log-in adds exactly one account of type com.ixtador to the AccountManager.
        assertEquals(1, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.ixtador").length);
    }

    @Test
    public void studentLogsInToStudentHome() {
        assertEquals(HomeStudentActivity.class.getName(), logIn("student", "Password1!"));
    }

    @Test
    public void aSecondLogInIsTheAccountInUse() {
        logIn("parent", "Password1!");
        logIn("student", "Password1!");

        Context app = RuntimeEnvironment.getApplication();
        assertEquals(2, AccountManager.get(app).getAccountsByType("com.ixtador").length);
        // usernameForToken asks the server which user the stored token belongs to, which must be
        // the second log-in.
        assertEquals("student", sServer.usernameForToken(AuthenticationUtils.getAuthToken(app)));
    }

    @Test
    public void refusedPasswordShowsServerReason() {
        LoginRegisterActivity launcher = launcher();
        fillLogIn(launcher, "parent", "wrong-Password1!");
        // The alert shows the reason the server gave, unchanged.
        assertEquals("Invalid username or password", waitForAlertMessage());
        // No screen may open when the password is refused.
        assertNull(nextStarted());
    }

    @Test
    public void aLogInThatCannotReachTheServerCanBeTriedAgain() throws Exception {
        int closedPort;
        // Binding port 0 and then closing the socket yields a port number with nothing left
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("customerapp.base_url", "http://127.0.0.1:" + closedPort);
        LoginRegisterActivity launcher = launcher();
        // finally restores the real address even if the alert never appears, so later tests still
        // reach the server.
        try {
            fillLogIn(launcher, "parent", "Password1!");
            waitForAlertMessage();
        } finally {
            System.setProperty("customerapp.base_url", sServer.getBaseUrl());
        }
        // The same launcher is used again, so the form must still work after a failed attempt.
        click(launcher, R.id.login);
        assertEquals(HomeParentActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }

    @Test
    public void emptyFieldShowsRequiredError() {
        LoginRegisterActivity launcher = launcher();
        fillLogIn(launcher, "", "Password1!");
        EditText username = launcher.findViewById(R.id.username);
        // String.valueOf turns a missing error into the text null, so the check fails plainly
        // instead of throwing.
        assertEquals(launcher.getString(R.string.error_required), String.valueOf(username.getError()));
        // idle drains anything the click posted, so a request sent by mistake would show up in the
        // stored credentials.
        idle();
        assertNull(Credentials.getCredentials());
    }

    @Test
    public void registerNewAccountIsLoggedIn() {
        LoginRegisterActivity launcher = launcher();
        // nanoTime keeps the username unique, because all tests share one server store.
        String username = "newparent" + System.nanoTime();
        register(launcher, username, "Password1!");

        assertEquals(HomeParentActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertEquals("parent", sServer.store().account(username).accountType);
        assertEquals("nora@example.com", sServer.store().account(username).email);
        assertEquals("nora@example.com", SageSharedPreferences.getSharedPreferences(launcher).getUserEmail());
        Account[] accounts = AccountManager.get(launcher).getAccountsByType("com.ixtador");
        // Index 0 assumes the AccountManager holds only the account registered in this test.
        assertEquals(username, accounts[0].name);
    }

    @Test
    public void aShortPasswordIsRefusedEvenWhenConfirmed() {
        LoginRegisterActivity launcher = launcher();
        String username = "shortpass" + System.nanoTime();
        // Pass1! has six characters; it must be refused for its length even though both password
        // fields match.
        register(launcher, username, "Pass1!");

        EditText password = launcher.findViewById(R.id.password);
        assertEquals(launcher.getString(R.string.error_password_length), String.valueOf(password.getError()));
        idle();
        // account() returns null for a username the server never received, which proves no request
        // was sent.
        assertNull(sServer.store().account(username));
    }

    @Test
    public void signUpInThreeStepsLinksTheSchool() {
        String email = "sally" + System.nanoTime() + "@example.com";
        click(launcher(), R.id.sign_up_btn);
        Intent intent = waitForStarted();
        assertEquals(SignupStep1Activity.class.getName(), intent.getComponent().getClassName());

        // Step 1: e-mail and password, checked by the server.
        Activity step1 = Robolectric.buildActivity(SignupStep1Activity.class, intent).setup().get();
        type(step1, R.id.email_entry, email);
        type(step1, R.id.password_entry, "Password1!");
        type(step1, R.id.confirm_password_entry, "Password1!");
        click(step1, R.id.register_btn);
        intent = waitForStarted();
        assertEquals(SignupStep2Activity.class.getName(), intent.getComponent().getClassName());

        // Step 2: name, account type and age; under 13 may not register.
        Activity step2 = Robolectric.buildActivity(SignupStep2Activity.class, intent).setup().get();
        type(step2, R.id.first_name_entry, "Sally");
        type(step2, R.id.last_name_entry, "Student");
        ((Spinner) step2.findViewById(R.id.account_type_spinner)).setSelection(1);
        // Age 12 must raise the alert; typing 13 into the same activity must then let the step
        // pass.
        type(step2, R.id.age_entry, "12");
        click(step2, R.id.continue_btn);
        assertEquals("You must be 13 or older to register", waitForAlertMessage());
        assertNull(nextStarted());
        type(step2, R.id.age_entry, "13");
        click(step2, R.id.continue_btn);
        intent = waitForStarted();
        assertEquals(SignupStep3Activity.class.getName(), intent.getComponent().getClassName());

        // Step 3: the school by zip code, then register, log in and add the account.
        Activity step3 = Robolectric.buildActivity(SignupStep3Activity.class, intent).setup().get();
        // Schools are searched by zip code, and the server is expected to return exactly one
        // match.
        type(step3, R.id.school_entry, "62704");
        click(step3, R.id.search_btn);
        final ListView list = step3.findViewById(R.id.school_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        click(step3, R.id.finish_btn);

        intent = waitForStarted();
        assertEquals(OnBoardingActivity.class.getName(), intent.getComponent().getClassName());
        StubServer.Account account = sServer.store().account(email);
        assertEquals("student", account.accountType);
        // 2 is the id of the matched school in the server's store, which shows the school was
        // linked.
        assertEquals(2, account.schoolId);
        assertEquals(email, AccountManager.get(step3).getAccountsByType("com.ixtador")[0].name);

        // On-boarding once: welcome, approach and programs, then the student home.
        Activity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class, intent).setup().get();
        // One continue press per on-boarding page, three in all, reaches the student home.
        for (int page = 0; page < 3; page++) {
            click(onBoarding, R.id.continue_btn);
        }
        assertEquals(HomeStudentActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertTrue(SageSharedPreferences.getSharedPreferences(onBoarding).isOnBoardingComplete());
    }

    // ---- helpers ----

    private String logIn(String username, String password) {
        // A new launcher is built on each call, so every log-in starts from a fresh form.
        fillLogIn(launcher(), username, password);
        return waitForStarted().getComponent().getClassName();
    }

    /** Fills the register form for Nora Newman, the password typed twice, and sends it. */
    private static void register(Activity launcher, String username, String password) {
        // register_btn shows the register form and register sends it; the email is fixed, so tests
        // can assert it.
        click(launcher, R.id.register_btn);
        type(launcher, R.id.first_name, "Nora");
        type(launcher, R.id.last_name, "Newman");
        type(launcher, R.id.email_address, "nora@example.com");
        type(launcher, R.id.username, username);
        type(launcher, R.id.password, password);
        type(launcher, R.id.password_conf, password);
        click(launcher, R.id.register);
    }

    private void fillLogIn(Activity launcher, String username, String password) {
        // login_btn shows the log-in form and login submits it.
        click(launcher, R.id.login_btn);
        type(launcher, R.id.username, username);
        type(launcher, R.id.password, password);
        click(launcher, R.id.login);
    }

    private static LoginRegisterActivity launcher() {
        return Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        // Idling first lets the form that the previous click opened finish appearing before text
        // is set.
        idle();
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        idle();
        View view = activity.findViewById(id);
        // performClick returns false when no click listener is set, so the assert catches a button
        // that does nothing.
        assertTrue(view.performClick());
        idle();
    }

    private static Intent nextStarted() {
        // Launches are read from the application shadow, so any activity's start shows up here;
        // each call pops one Intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent waitForStarted() {
        // A one-element array lets the lambda keep the popped Intent, since a lambda cannot assign
        // to a local variable.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    private static String waitForAlertMessage() {
        // The dialog must be showing, not only created, before its message is read.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // The wait allows ten seconds of wall-clock time; each round idles the looper, checks the
        // condition and sleeps 20 ms so that replies from other threads can arrive.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
