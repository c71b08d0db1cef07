/*
 * Drives the drawer's screens with Robolectric against the test server from ServerTestBase. Each
 * test signs in as one of the server's users with logIn and builds a screen with SchoolTest's
 * build. It then waits with waitFor for asynchronous results before checking the views and what
 * the server stored. openMks prepares the parent with child 2 active before the balance screens
 * are built. saveChefMessage writes chef messages straight to the database, and assertOpens
 * follows a tile's click into the screen it starts.
 */
package com.ixtador.customerapp;

import static com.ixtador.customerapp.SchoolTest.build;
import static com.ixtador.customerapp.SchoolTest.idle;
import static com.ixtador.customerapp.SchoolTest.page;
import static com.ixtador.customerapp.SchoolTest.row;
import static com.ixtador.customerapp.SchoolTest.setActiveChild;
import static com.ixtador.customerapp.SchoolTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.ixtador.customerapp.datamodel.FromYourChef;
import com.ixtador.customerapp.datamodel.MKSAccount;
import com.ixtador.customerapp.ui.activity.AboutActivity;
import com.ixtador.customerapp.ui.activity.AllergyApproachActivity;
import com.ixtador.customerapp.ui.activity.BaseActivity;
import com.ixtador.customerapp.ui.activity.BatchCookingActivity;
import com.ixtador.customerapp.ui.activity.ClassroomOrderingActivity;
import com.ixtador.customerapp.ui.activity.ContactSAGEActivity;
import com.ixtador.customerapp.ui.activity.Covid19Activity;
import com.ixtador.customerapp.ui.activity.FromHereActivity;
import com.ixtador.customerapp.ui.activity.FromYourChefActivity;
import com.ixtador.customerapp.ui.activity.LocalSourcingActivity;
import com.ixtador.customerapp.ui.activity.MKSActivity;
import com.ixtador.customerapp.ui.activity.OnlineOrderingActivity;
import com.ixtador.customerapp.ui.activity.PerformanceSpotlightActivity;
import com.ixtador.customerapp.ui.activity.ScratchCookingActivity;
import com.ixtador.customerapp.ui.activity.SpotlightProgramActivity;
import com.ixtador.customerapp.ui.adapter.MKSTransactionsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The drawer's other screens (balances, ordering, from your chef, contact, about, COVID-19),
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest extends ServerTestBase {

    @Test
    public void balanceOfTheActiveChild() {
        // 100234 is the ID number that matches an account; the next test uses 100235, which does
        // not.
        MKSActivity activity = openMks("100234");
        TextView balance = page(activity, 0).getView().findViewById(R.id.balance);

        // The balance arrives asynchronously. It is shown with a dollar sign but stored as a plain
        // string on the account of student 2.
        waitFor(() -> "$23.45".equals(balance.getText().toString()));
        assertEquals("23.45", MKSAccount.getAccountForStudentId(2).balance);
    }

    @Test
    public void balanceRefusedForAWrongNumberShowsTheReason() {
        MKSActivity activity = openMks("100235");
        TextView balance = page(activity, 0).getView().findViewById(R.id.balance);

        waitFor(() -> ShadowToast.showedToast("No MKS account matches that student ID and last name"));
        // After the refusal the balance stays at its zero display.
        assertEquals("$0.00", balance.getText().toString());
    }

    @Test
    public void transactionsArePagedUnderTheirDates() {
        MKSActivity activity = openMks("100234");
        ListView list = page(activity, 1).getView().findViewById(R.id.transactions_list);
        // The test waits for both an adapter and a visible list before it reads the first page.
        waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        MKSTransactionsAdapter adapter = (MKSTransactionsAdapter) list.getAdapter();
        // The first page holds 8 dates, newest first.
        assertEquals(8, adapter.getHeaderCount());
        assertEquals("01/28/2025", adapter.getHeader(0));
        assertEquals("Breakfast - Scrambled Eggs", adapter.getHeaderItem(0, 0).item);

        // Scrolling to the end fetches the next page, whose first row joins the last date.
        list.setSelection(adapter.getCount() - 1);
        // idle lets the scroll reach the list's listeners before the wait. The second page carries
        // 8 dates, but its first date equals the last one already shown. So the count rises from 8
        // to 8 + 8 - 1 = 15, and header 7 gains a second row.
        idle();
        waitFor(() -> adapter.getHeaderCount() == 15);
        assertEquals("01/17/2025", adapter.getHeader(7));
        assertEquals("Cookie", adapter.getHeaderItem(7, 1).item);
    }

    @Test
    public void webPortalSignInPage() {
        MKSActivity activity = openMks("100234");
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        // idle lets the pager create the third page before it is read.
        idle();
        View page = page(activity, 2).getView();
        EditText email = page.findViewById(R.id.email_address);
        EditText password = page.findViewById(R.id.password);

        page.findViewById(R.id.sign_in).performClick();
        // An empty email stops the sign-in at the first field.
        assertEquals("This field is required", email.getError().toString());

        email.setText("pat.parker@example.com");
        password.setText("secret");
        page.findViewById(R.id.sign_in).performClick();
        // With both fields filled, the form is hidden, the progress bar is shown and the portal
        // site is loaded in the web view.
        assertEquals(View.GONE, email.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("https://www.mykidsspending.com",
                shadowOf((WebView) page.findViewById(R.id.mks_web_view)).getLastLoadedUrl());
    }

    @Test
    public void onlineOrderingOpensTheSiteWithASession() {
        logIn("student");
        OnlineOrderingActivity activity = build(OnlineOrderingActivity.class);
        WebView web = activity.findViewById(R.id.web_view);

        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The loaded address is the server's ordering path with a session value appended.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(mServer.getBaseUrl() + "/order/menu?session=OO-"));
    }

    @Test
    public void classroomOrderingOpensTheClassroomSite() {
        logIn("student");
        ClassroomOrderingActivity activity = build(ClassroomOrderingActivity.class);
        WebView web = activity.findViewById(R.id.web_view);

        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(mServer.getBaseUrl() + "/classroom?session=OO-"));
    }

    @Test
    public void orderingRefusedByTheSchoolShowsTheReason() {
        logIn("emma");
        OnlineOrderingActivity activity = build(OnlineOrderingActivity.class);

        // The server refuses ordering for this user's school, so a dialog shows the server's
        // reason and the web view loads nothing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Online ordering is not available at this school",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void fromYourChefListsMessagesNewestFirstAndOpensOne() {
        logIn("student");
        // Post dates 1000 and 2000 set the order of the list, and the message posted at 2000 comes
        // first.
        saveChefMessage("Welcome back", 1000L);
        saveChefMessage("New soups this week", 2000L);
        FromYourChefActivity activity = build(FromYourChefActivity.class);
        ListView list = activity.findViewById(R.id.list_view);

        // The empty-list notice is hidden once messages are stored.
        assertEquals(View.GONE, activity.findViewById(R.id.no_items).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("New soups this week", text(row(list, 0), R.id.message_subject));

        // Clicking the older message at position 1 shows its detail in fragment_container, with
        // its subject and the sender's title.
        list.performItemClick(row(list, 1), 1, list.getAdapter().getItemId(1));
        idle();
        View message = activity.findViewById(R.id.fragment_container);
        assertEquals("Welcome back", text(message, R.id.message_subject));
        assertEquals("Executive Chef", text(message, R.id.messenger_title));
    }

    @Test
    public void contactFormIsSent() {
        logIn("parent");
        ContactSAGEActivity activity = build(ContactSAGEActivity.class);
        // The email field is filled in from the signed-in account before anything is typed.
        assertEquals("pat.parker@example.com", text(activity.getWindow().getDecorView(), R.id.email_address));

        ((EditText) activity.findViewById(R.id.first_name)).setText("Pat");
        ((EditText) activity.findViewById(R.id.last_name)).setText("Parker");
        ((EditText) activity.findViewById(R.id.message)).setText("More vegetarian options, please.");
        activity.findViewById(R.id.submit_button).performClick();

        // The screen finishes after the form is sent; only then is the server's stored feedback
        // read.
        waitFor(activity::isFinishing);
        JsonObject sent = mServer.store().feedback.get(0);
        assertEquals("customerFeedback", sent.get("kind").getAsString());
        assertEquals("More vegetarian options, please.", sent.get("message").getAsString());
        // who is Parent because the account that signed in is a parent.
        assertEquals("Parent", sent.get("who").getAsString());
        assertEquals("pat.parker@example.com", sent.get("emailAddress").getAsString());
    }

    @Test
    public void contactFormWithAnEmptyFieldIsNotSent() {
        logIn("parent");
        ContactSAGEActivity activity = build(ContactSAGEActivity.class);
        ((EditText) activity.findViewById(R.id.first_name)).setText("Pat");
        ((EditText) activity.findViewById(R.id.last_name)).setText("Parker");

        activity.findViewById(R.id.submit_button).performClick();
        // idle runs anything the click queued before the checks.
        idle();

        EditText message = activity.findViewById(R.id.message);
        // The empty message field gets the required error and the focus, and no feedback reaches
        // the server.
        assertEquals("This field is required", message.getError().toString());
        assertTrue(message.hasFocus());
        assertTrue(mServer.store().feedback.isEmpty());
    }

    @Test
    public void aboutTilesOpenTheirScreens() {
        logIn("student");
        AboutActivity activity = build(AboutActivity.class);
        View approach = page(activity, 0).getView();
        View programs = page(activity, 1).getView();

        // Three tiles sit on the first page and four on the second, and each is checked the same
        // way.
        assertOpens(activity, approach, R.id.scratch_cooking, R.id.scratch_cooking_title, ScratchCookingActivity.class);
        assertOpens(activity, approach, R.id.batch_cooking, R.id.batch_cooking_title, BatchCookingActivity.class);
        assertOpens(activity, approach, R.id.local_sourcing, R.id.local_sourcing_title, LocalSourcingActivity.class);
        assertOpens(activity, programs, R.id.spotlight_program, R.id.spotlight_program_title, SpotlightProgramActivity.class);
        assertOpens(activity, programs, R.id.from_here, R.id.from_here_title, FromHereActivity.class);
        assertOpens(activity, programs, R.id.allergy_approach, R.id.allergy_approach_title, AllergyApproachActivity.class);
        assertOpens(activity, programs, R.id.performance_spotlight, R.id.performance_spotlight_title,
                PerformanceSpotlightActivity.class);
    }

    @Test
    public void covid19ScreenHasItsTitle() {
        logIn("student");
        Covid19Activity activity = build(Covid19Activity.class);

        // The action bar carries the screen's title.
        assertEquals("COVID-19", activity.getSupportActionBar().getTitle().toString());
    }

    // ---- helpers ----

    /** Sam's student ID number entered on his screen, then My Kids Spending for him. */
    private MKSActivity openMks(String studentIdNum) {
        // Logging in, choosing child 2 and saving the ID number all happen before the screen is
        // built.
        logIn("parent");
        setActiveChild(mContext, 2);
        ChildrenTest.saveStudentIdNum(2, studentIdNum);
        return build(MKSActivity.class);
    }

    /**
     * Saved straight into the local database with no server call; the message body is the subject
     * followed by an exclamation mark.
     */
    private static void saveChefMessage(String subject, long postDate) {
        FromYourChef message = new FromYourChef();
        message.setMessengerName("Luis Ortega");
        message.setMessengerTitle("Executive Chef");
        message.setMessageSubject(subject);
        message.setMessage(subject + "!");
        message.setPostDate(postDate);
        message.save();
    }

    /**
     * The tile opens its screen, which is titled as the tile is.
     */
    private static void assertOpens(BaseActivity activity, View page, int tile, int title, Class<? extends BaseActivity> screen) {
        page.findViewById(tile).performClick();
        // getNextStartedActivity hands back the intent the click started and removes it from
        // Robolectric's queue, so each tile's check sees only its own intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The started screen is built from that same intent, and its action bar title must equal
        // the tile's title text on the page.
        BaseActivity opened = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals(text(page, title), opened.getSupportActionBar().getTitle().toString());
    }
}
