/*
 * Drives the school screens with Robolectric against the server that ServerTestBase starts for
 * each test. Each test logs in as one account, optionally sets preferences, builds the activity
 * and reads its views. Pager pages come from the pager adapter and list rows from the list
 * adapter, so checks never depend on layout. Network results arrive asynchronously, so tests poll
 * with waitFor, which advances the main looper, before asserting. A school change runs through
 * SignupStep3Activity via chooseSchool, and the caller gets its result back by hand.
 */
package com.ixtador.customerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.activity.BaseActivity;
import com.ixtador.customerapp.ui.activity.BlogPostActivity;
import com.ixtador.customerapp.ui.activity.SchoolActivity;
import com.ixtador.customerapp.ui.activity.SchoolInfoActivity;
import com.ixtador.customerapp.ui.activity.SignupStep3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.YearMonth;

/**
 * School info, contacts, news, calendar and choosing a school, against the stand-in server. The
 * static helpers are shared with DrawerScreensTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolTest extends ServerTestBase {

    @Test
    public void schoolInfoShowsLogoAddressAndContactsOfTheActiveChild() {
        // logIn returns only once the log-in screen has started another activity, so the log-in
        // has finished before the school screen is built; the returned intent is not needed here.
        logIn("parent");
        // The school shown follows the active child id in preferences, so it is set before the
        // activity is built.
        setActiveChild(mContext, 3);
        // build idles the main looper after setup, so work posted during creation has run before
        // the first assertion.
        SchoolInfoActivity activity = build(SchoolInfoActivity.class);

        assertEquals("Lincoln High School", text(activity.getWindow().getDecorView(), R.id.school_name));
        assertEquals("800 Lincoln Blvd", text(activity.getWindow().getDecorView(), R.id.school_address));
        ListView contacts = activity.findViewById(R.id.list_view);
        assertEquals(1, contacts.getAdapter().getCount());
        // row binds a fresh view from the adapter, whichever children the ListView has laid out.
        View karen = row(contacts, 0);
        assertEquals("Karen Webb", text(karen, R.id.contact_name));
        assertEquals("Dining Manager", text(karen, R.id.contact_title));
        assertEquals("karen.webb@lincolnhigh.example", text(karen, R.id.contact_email));
        assertEquals("217-555-0190", text(karen, R.id.contact_phone));
        ImageView logo = activity.findViewById(R.id.school_logo);
        // The logo arrives asynchronously, so the test only waits for a drawable; waitFor fails
        // the test after ten seconds.
        waitFor(() -> logo.getDrawable() != null);
    }

    @Test
    public void schoolInfoStaysEmptyWhenTheActiveChildIsNotStored() {
        logIn("parent");
        // 42 is an id with no stored child, so the screen has nothing to load.
        setActiveChild(mContext, 42);
        SchoolInfoActivity activity = build(SchoolInfoActivity.class);

        assertEquals("", text(activity.getWindow().getDecorView(), R.id.school_name));
        // The list has no adapter at all rather than an empty one, so getAdapter is null.
        assertNull(((ListView) activity.findViewById(R.id.list_view)).getAdapter());
    }

    @Test
    public void managerChangesSchoolByName() {
        logIn("other");
        SchoolActivity activity = build(SchoolActivity.class);
        // Page 0 of the pager is the info page; before the change it shows the account's current
        // school.
        assertEquals("Riverside College", text(page(activity, 0).getView(), R.id.school_name));

        ShadowActivity shadow = shadowOf(activity);
        assertNotNull(shadow.getOptionsMenu().findItem(R.id.action_change_school));
        shadow.clickMenuItem(R.id.action_change_school);
        // The menu item must start SignupStep3Activity for a result, with manager_school set, for
        // the picker to act for a manager.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SignupStep3Activity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("manager_school", false));

        SignupStep3Activity step3 = chooseSchool(pick, "Lincoln", "Lincoln High School");
        assertEquals(Activity.RESULT_OK, shadowOf(step3).getResultCode());
        // Robolectric does not pass a finished activity's result to its caller, so receiveResult
        // delivers it; idle then runs the reload it triggers.
        shadow.receiveResult(pick, Activity.RESULT_OK, null);
        idle();

        // The page is fetched again after the reload so the assertions read the updated views.
        View info = page(activity, 0).getView();
        assertEquals("Lincoln High School", text(info, R.id.school_name));
        assertEquals("Karen Webb", text(row(info.findViewById(R.id.list_view), 0), R.id.contact_name));
        assertEquals("Lincoln High School", text(activity.findViewById(R.id.nav_header), R.id.user_school));
        // The server's own record of the account now holds school id 2, the same id the parent
        // test reads back from preferences.
        assertEquals(2, mServer.store().account("other").schoolId);
    }

    @Test
    public void onlyManagersMayChangeSchool() {
        logIn("student");
        SchoolActivity activity = build(SchoolActivity.class);

        // The menu exists for a student, so the null below means the item was left out, not that
        // there was no menu.
        assertNotNull(shadowOf(activity).getOptionsMenu());
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_change_school));
    }

    @Test
    public void parentSearchesSchoolsByZipAndChoosesOne() {
        logIn("parent");
        // The extras MenuActivity passes when a parent has no school yet.
        Intent pick = new Intent(mContext, SignupStep3Activity.class)
                .putExtra("parent_school", true).putExtra("search_only", true);

        // A zip code query must also yield exactly one school, which chooseSchool checks.
        chooseSchool(pick, "62704", "Lincoln High School");

        // For a parent the choice lands in local preferences, read back here before the school
        // screen is built.
        assertEquals(2, SageSharedPreferences.getSharedPreferences(mContext).getParentSchoolId());
        SchoolActivity activity = build(SchoolActivity.class);
        assertEquals("Lincoln High School", text(page(activity, 0).getView(), R.id.school_name));
    }

    @Test
    public void aFourDigitZipIsRefusedAsTooShort() {
        // No log-in is needed: the error is checked right after the click, with no wait and no
        // server call.
        SignupStep3Activity step3 = Robolectric.buildActivity(SignupStep3Activity.class,
                new Intent(mContext, SignupStep3Activity.class).putExtra("search_only", true)).setup().get();
        EditText entry = step3.findViewById(R.id.school_entry);
        entry.setText("6270");
        step3.findViewById(R.id.search_btn).performClick();

        // getError is a CharSequence, so it is turned into a String before comparing.
        assertEquals("Enter more characters to search", String.valueOf(entry.getError()));
    }

    @Test
    public void newsArePagedAndOnePostOpens() {
        logIn("student");
        SchoolActivity activity = build(SchoolActivity.class);
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        idle();
        ListView list = page(activity, 1).getView().findViewById(R.id.school_news_list);
        // The first page of news holds five posts.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("New Salad Bar at Maple Grove", text(row(list, 0), R.id.title));

        // Scrolling to the end and stopping there fetches the next page.
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // First visible 0, visible 5, total 5 means the last loaded row is on screen; the idle
        // scroll state that follows is what asks for the next page, which adds one post for six in
        // all.
        scroll.onScroll(list, 0, 5, 5);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getCount() == 6);

        // Position 5 and id 5 are the sixth post, the one from the second page.
        list.performItemClick(row(list, 5), 5, 5);
        // Robolectric only records the started intent, so BlogPostActivity is built from it by
        // hand.
        Intent open = shadowOf(activity).getNextStartedActivity();
        BlogPostActivity post = Robolectric.buildActivity(BlogPostActivity.class, open).setup().get();
        View root = post.getWindow().getDecorView();
        assertEquals("Winter Menu Is Here", text(root, R.id.title));
        assertEquals("Karen Webb", text(root, R.id.author));
        assertEquals("Our winter cycle brings back chili, tomato soup and stir fry.", text(root, R.id.message));
    }

    @Test
    public void calendarShowsThisMonthsEventsOfTheSchool() {
        logIn("student");
        SchoolActivity activity = build(SchoolActivity.class);
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        idle();
        View page = page(activity, 2).getView();
        ListView list = page.findViewById(R.id.school_calendar_list);
        waitFor(() -> list.getAdapter() != null);

        // no_events is hidden once there are events.
        assertEquals(View.GONE, page.findViewById(R.id.no_events).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("No School", text(first, R.id.title));
        // The expected date is the 10th of the current month in yyyy-MM-dd form, as
        // YearMonth.atDay gives it.
        assertEquals(YearMonth.now().atDay(10).toString(), text(first, R.id.date));
        assertEquals("The cafeteria is closed.", text(first, R.id.event_desc));
        assertEquals("Pizza Party", text(row(list, 1), R.id.title));
    }

    // ---- helpers (also used by DrawerScreensTest) ----

    private SignupStep3Activity chooseSchool(Intent pick, String query, String name) {
        SignupStep3Activity step3 = Robolectric.buildActivity(SignupStep3Activity.class, pick).setup().get();
        ((EditText) step3.findViewById(R.id.school_entry)).setText(query);
        step3.findViewById(R.id.search_btn).performClick();
        ListView schools = step3.findViewById(R.id.school_list);
        // Results arrive asynchronously; once any arrive, the query must match exactly one school
        // with the expected name.
        waitFor(() -> schools.getAdapter() != null && schools.getAdapter().getCount() > 0);
        assertEquals(1, schools.getAdapter().getCount());
        assertEquals(name, text(row(schools, 0), R.id.school_name));

        schools.performItemClick(row(schools, 0), 0, 0);
        // Tapping the row shows the school in the selected_school panel before finishing.
        assertEquals(name, text(step3.findViewById(R.id.selected_school), R.id.school_name));
        step3.findViewById(R.id.finish_btn).performClick();
        // Finishing may wait on a server call, so the helper polls isFinishing instead of checking
        // it at once.
        waitFor(step3::isFinishing);
        return step3;
    }

    static void setActiveChild(Context context, long id) {
        SageSharedPreferences prefs = SageSharedPreferences.getSharedPreferences(context);
        prefs.setCurrentActiveChildId(id);
        // commit writes the id before the next activity is built, which reads it.
        prefs.commit();
    }

    static <T extends BaseActivity> T build(Class<T> activityClass) {
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        idle();
        return activity;
    }

    static Fragment page(BaseActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // This fetches the fragment at that position from the pager adapter; callers use its
        // getView, so the page must already have been created, which is why they idle after
        // building or paging.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    static View row(ListView list, int position) {
        // Passing null as the convert view makes the adapter inflate and bind a new row on each
        // call.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * A missing id gives a NullPointerException and a view that is not a TextView gives a
     * ClassCastException, so either fails the test.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void idle() {
        // This runs the tasks due now on the main looper; later delayed tasks need idleFor, as
        // waitFor uses.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
