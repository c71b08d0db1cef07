/*
 * Robolectric tests drive the parent and student home activities and their navigation drawer after
 * logIn, which comes from ServerTestBase along with waitFor and mContext. The tests read views
 * straight from the ViewPager pages and list adapters, so nothing has to be drawn. Each test gets
 * a fresh activity from build, which runs setup and then drains the main looper so fragments and
 * posted work exist before any assertion. Preferences such as the active child or the preferred
 * menu are committed before build, so the activity reads them on creation. Drawer selections go
 * through viaDrawer and frames, which play out the drawer's close before the launched Intent is
 * read.
 */
package com.ixtador.customerapp;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.ixtador.customerapp.datamodel.CardAlert;
import com.ixtador.customerapp.datamodel.Menu;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.MenuItemFavorite;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.activity.AboutActivity;
import com.ixtador.customerapp.ui.activity.BaseActivity;
import com.ixtador.customerapp.ui.activity.ChildrenProfilesActivity;
import com.ixtador.customerapp.ui.activity.ContactSAGEActivity;
import com.ixtador.customerapp.ui.activity.Covid19Activity;
import com.ixtador.customerapp.ui.activity.FromYourChefActivity;
import com.ixtador.customerapp.ui.activity.HomeParentActivity;
import com.ixtador.customerapp.ui.activity.HomeStudentActivity;
import com.ixtador.customerapp.ui.activity.MKSActivity;
import com.ixtador.customerapp.ui.activity.MenuActivity;
import com.ixtador.customerapp.ui.activity.MenuItemFavoritesActivity;
import com.ixtador.customerapp.ui.activity.MenuPlanningActivity;
import com.ixtador.customerapp.ui.activity.OnlineOrderingActivity;
import com.ixtador.customerapp.ui.activity.SchoolActivity;
import com.ixtador.customerapp.ui.activity.SchoolInfoActivity;
import com.ixtador.customerapp.ui.activity.YourProfileActivity;
import com.ixtador.customerapp.ui.activity.ClassroomOrderingActivity;
import com.ixtador.customerapp.utils.DateUtils;
import com.ixtador.pinnedheaderlistview.PinnedHeaderListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/**
 * The home screens and the navigation drawer, signed in against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTestBase {

    // ---- parent home ----

    @Test
    public void parentHomeListsChildrenAndOpensAChildsSettings() {
        // The account named parent is used here; the asserts below show it has two children.
        logIn("parent");
        HomeParentActivity home = build(HomeParentActivity.class);
        // Page 0 of the pager holds the children list; page() gets the fragment through the pager
        // adapter, so no swipe is needed.
        ListView children = page(home, 0).getView().findViewById(R.id.list_view);

        assertEquals(2, children.getAdapter().getCount());
        // row() asks the adapter for a new view with no convertView, so the row is bound but not
        // attached to the list; clicks on it still run its listeners.
        View sam = row(children, 0);
        assertEquals("Sam Parker", text(sam, R.id.child_name));
        assertEquals("Maple Grove Elementary", text(sam, R.id.child_school));
        assertEquals("Emma Parker", text(row(children, 1), R.id.child_name));

        sam.findViewById(R.id.settings_btn).performClick();
        // getNextStartedActivity pops the recorded Intent, so each call returns the next launch,
        // or null when none is left.
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(YourProfileActivity.class.getName(), settings.getComponent().getClassName());
        // The default of -1 makes a missing student_id fail the check instead of matching by
        // chance.
        assertEquals(2L, settings.getLongExtra("student_id", -1));
    }

    @Test
    public void switchingToAChildOpensThatChildsHome() {
        logIn("parent");
        HomeParentActivity home = build(HomeParentActivity.class);
        ListView children = page(home, 0).getView().findViewById(R.id.list_view);

        // Row 1 is the second child; its switch button must both store the active child and launch
        // the student home.
        row(children, 1).findViewById(R.id.switch_btn).performClick();

        // The active child id is read back from shared preferences, so the switch must have
        // committed it by now.
        assertEquals(3L, prefs().getCurrentActiveChildId());
        assertEquals(HomeStudentActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // On the switched-to child's home the drawer names that child.
        HomeStudentActivity childHome = build(HomeStudentActivity.class);
        // The student home is built by hand because Robolectric records launches without running
        // them; it picks up the active child from preferences.
        assertEquals("Emma Parker", text(childHome.findViewById(R.id.nav_header), R.id.user_name));
    }

    @Test
    public void recommendationsAreShownPerChild() {
        logIn("parent");
        HomeParentActivity home = build(HomeParentActivity.class);
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(1);
        idle();
        // Setting the current item and then idling lets the pager create page 1's fragment before
        // page() asks for it.
        View page = page(home, 1).getView();

        // No child is active on the parent home, so the first child is shown.
        assertEquals("Sam Parker", text(page, R.id.child_name));
        assertItems(page.findViewById(R.id.recommended_items_lv), "Garden Salad");

        page.findViewById(R.id.drop_down_btn).performClick();
        // The drop-down opens a PopupWindow, and Robolectric keeps the latest one on the
        // application shadow, which is how its list is found.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = popup.getContentView().findViewById(R.id.list_view);
        // The id comes from the adapter, so the item listener gets the same position and id a real
        // tap would give.
        choices.performItemClick(row(choices, 1), 1, choices.getAdapter().getItemId(1));
        // idle lets the work that follows the selection finish before the page labels are read
        // again.
        idle();

        assertEquals("Emma Parker", text(page, R.id.child_name));
        assertEquals("Lincoln High School", text(page, R.id.child_school));
        assertItems(page.findViewById(R.id.recommended_items_lv), "Veggie Stir Fry");
    }

    @Test
    public void recommendationsStartFromTheActiveChild() {
        logIn("parent");
        SageSharedPreferences prefs = prefs();
        // Child id 3 belongs to the second child, as the switch test shows; committing it before
        // build means the activity sees it on creation.
        prefs.setCurrentActiveChildId(3);
        prefs.commit();
        HomeParentActivity home = build(HomeParentActivity.class);
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(1);
        idle();

        assertEquals("Emma Parker", text(page(home, 1).getView(), R.id.child_name));
    }

    // ---- student home ----

    @Test
    public void studentFavoritesShowFlatAndByDate() {
        logIn("student");
        // Menu 11 is one the server knows; the next test uses an unknown id so that the date
        // lookup fails.
        setPreferredMenu(11);
        HomeStudentActivity home = build(HomeStudentActivity.class);
        FrameLayout container = page(home, 0).getView().findViewById(R.id.favorites_list_container);
        // The favorites list is added to the container asynchronously, so the test polls until
        // exactly one child view is present.
        waitFor(() -> container.getChildCount() == 1);

        ListView flat = (ListView) container.getChildAt(0);
        assertItems(flat, "Cheese Pizza", "PB & J");

        // Once the occurrences are in, the menu offers the by-date view.
        waitFor(() -> shadowOf(home).getOptionsMenu() != null
                && shadowOf(home).getOptionsMenu().findItem(R.id.action_display_filter) != null);
        // Passing the options panel feature routes the item the same way a tap in the action bar
        // would.
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
                shadowOf(home).getOptionsMenu().findItem(R.id.action_display_filter));
        // The filter swaps the container's child for a PinnedHeaderListView, so index 0 now holds
        // the by-date list.
        PinnedHeaderListView byDate = (PinnedHeaderListView) container.getChildAt(0);
        // Position 0 of the sectioned adapter is expected to be a date header, so its date text
        // must not be empty.
        View header = byDate.getAdapter().getView(0, null, byDate);
        assertTrue(text(header, R.id.date).length() > 0);
        // The count is a lower bound because it is headers plus favorites, and the number of dates
        // depends on the server's menu.
        assertTrue(byDate.getAdapter().getCount() >= 4);
    }

    @Test
    public void studentFavoritesShowWhenTheirDatesCannotBeFetched() {
        logIn("student");
        setPreferredMenu(999); // a menu the server doesn't know
        HomeStudentActivity home = build(HomeStudentActivity.class);
        FrameLayout container = page(home, 0).getView().findViewById(R.id.favorites_list_container);
        waitFor(() -> container.getChildCount() == 1);
        // Both favorites still show in the flat list even though their dates could not be loaded.
        assertItems((ListView) container.getChildAt(0), "Cheese Pizza", "PB & J");
    }

    @Test
    public void featuredItemsAreGroupedByDate() {
        logIn("student");
        setPreferredMenu(11);
        HomeStudentActivity home = build(HomeStudentActivity.class);
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(1);
        idle();
        PinnedHeaderListView list = page(home, 1).getView().findViewById(R.id.featured_items_list);
        // The featured list appears only once its data has arrived, so the test waits for both
        // visibility and an adapter.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);

        ListAdapter adapter = list.getAdapter();
        assertTrue(adapter.getCount() >= 2);
        // Header dates must be a four-digit year, then a two-digit month and a two-digit day, as
        // in 2025-06-01.
        assertTrue(text(adapter.getView(0, null, list), R.id.date).matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals(View.GONE, page(home, 1).getView().findViewById(R.id.no_featured_items).getVisibility());
    }

    @Test
    public void withNoMenuChosenTheStudentSeesTheEmptyStates() {
        logIn("liam"); // no favorites
        HomeStudentActivity home = build(HomeStudentActivity.class);

        // With no preferred menu set, page 0 shows its empty-state view and the alerts list stays
        // hidden.
        assertEquals(View.VISIBLE, page(home, 0).getView().findViewById(R.id.no_favorites).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.alerts_list).getVisibility());
    }

    @Test
    public void aFavoriteOnTodaysMenuShowsAnAlertCard() {
        logIn("student");
        // The menu and item are saved locally so the alert can be built from them; the menu's
        // first date is the anchor for the week count.
        Menu menu = new Menu();
        menu.setId(11L);
        menu.setMenuFirstDate("01/06/2025");
        menu.save();
        Calendar today = Calendar.getInstance();
        MenuItem item = new MenuItem();
        item.setName("Cheese Pizza");
        item.setRecipeId(104);
        item.setMenuId(11);
        item.setMeal(1);
        item.setStation(6);
        // Day and week are derived from today through DateUtils, so the item falls on the current
        // date whatever day the test runs.
        item.setDay(DateUtils.convertDayToSageDay(today));
        item.setWeek(DateUtils.getWeekForDate("01/06/2025", today.get(Calendar.MONTH),
                today.get(Calendar.DATE), today.get(Calendar.YEAR)));
        item.save();
        // Marking the item as a favorite is what should turn its place on today's menu into an
        // alert card.
        MenuItemFavorite.favoriteItem(item, null);
        setPreferredMenu(11);

        HomeStudentActivity home = build(HomeStudentActivity.class);
        ListView alerts = home.findViewById(R.id.alerts_list);

        assertEquals(View.VISIBLE, alerts.getVisibility());
        // The adapter item is checked as data first, then row 0 is rendered to confirm the same
        // title reaches the view.
        CardAlert alert = (CardAlert) alerts.getAdapter().getItem(0);
        assertEquals("Favorite!", alert.getTitle());
        assertTrue(alert.getText().startsWith("\"Cheese Pizza\" is on the lunch menu"));
        assertEquals("Favorite!", text(row(alerts, 0), R.id.alert_title));
    }

    // ---- the drawer ----

    @Test
    public void drawerShowsTheParentsOwnSchool() {
        logIn("parent"); // the children attend two schools
        HomeParentActivity home = build(HomeParentActivity.class);

        // The header shows a single school even though the children attend two, and it must be the
        // parent's own school.
        assertEquals("Maple Grove Elementary", text(home.findViewById(R.id.nav_header), R.id.user_school));
    }

    @Test
    public void drawerMenuOpensEachScreen() {
        logIn("parent");
        // Each pair maps a drawer menu id to the activity class that selecting it must launch.
        Object[][] entries = {
                {R.id.nav_menu, MenuActivity.class},
                {R.id.nav_menu_planning, MenuPlanningActivity.class},
                {R.id.nav_child_profiles, ChildrenProfilesActivity.class},
                {R.id.nav_school_info, SchoolInfoActivity.class},
                {R.id.nav_menu_favorites, MenuItemFavoritesActivity.class},
                {R.id.nav_featured_items, HomeStudentActivity.class},
                {R.id.nav_mks, MKSActivity.class},
                {R.id.nav_your_profile, YourProfileActivity.class},
                {R.id.nav_from_your_chef, FromYourChefActivity.class},
                {R.id.nav_about, AboutActivity.class},
                {R.id.nav_contact_us, ContactSAGEActivity.class},
        };
        for (Object[] entry : entries) {
            // A new home is built for each entry because every selection finishes the activity, as
            // asserted below.
            HomeParentActivity home = build(HomeParentActivity.class);
            NavigationView navigationView = home.findViewById(R.id.nav_view);
            Intent intent = viaDrawer(home, () -> navigationView.getMenu()
                    .performIdentifierAction((Integer) entry[0], 0));
            assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            assertTrue(home.isFinishing());
            // The featured-items entry reuses the student home and asks for tab 1 through
            // EXTRA_TAB; the default of 0 makes a missing extra fail.
            if (entry[1] == HomeStudentActivity.class) {
                assertEquals(1, intent.getIntExtra(HomeStudentActivity.EXTRA_TAB, 0));
            }
        }
    }

    @Test
    public void featuredItemsEntryOpensTheFeaturedTab() {
        logIn("student");
        HomeStudentActivity favorites = build(HomeStudentActivity.class);
        NavigationView navigationView = favorites.findViewById(R.id.nav_view);
        Intent intent = viaDrawer(favorites, () -> navigationView.getMenu()
                .performIdentifierAction(R.id.nav_featured_items, 0));
        // The captured Intent is given to a new activity so that its tab extra is actually read on
        // creation.
        HomeStudentActivity home = Robolectric.buildActivity(HomeStudentActivity.class, intent).setup().get();
        idle();

        assertEquals(1, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void drawerListAndRowsOpenTheirScreens() {
        logIn("student");
        // The order matches the drawer list rows; index 0 is the home row itself, so the loop
        // starts at 1.
        Class<?>[] listed = {HomeStudentActivity.class, MenuActivity.class, OnlineOrderingActivity.class,
                SchoolActivity.class, MKSActivity.class, ClassroomOrderingActivity.class};
        for (int i = 1; i < listed.length; i++) {
            // A new activity is built per row, so each try starts with a closed drawer and an
            // empty launch record.
            HomeStudentActivity home = build(HomeStudentActivity.class);
            ListView list = home.findViewById(R.id.nav_list);
            assertEquals(listed.length, list.getAdapter().getCount());
            // position is copied into a final local because the lambda cannot capture the changing
            // loop variable.
            final int position = i;
            Intent intent = viaDrawer(home, () -> list.performItemClick(row(list, position), position,
                    list.getAdapter().getItemId(position)));
            assertEquals(listed[i].getName(), intent.getComponent().getClassName());
        }

        HomeStudentActivity home = build(HomeStudentActivity.class);
        assertEquals("MENU", text(row(home.findViewById(R.id.nav_list), 1), R.id.title));
        // The student's e-mail is not verified, so Contact Us leads to the profile.
        int[] rows = {R.id.settings_btn, R.id.nav_manage_accounts, R.id.nav_contact_us, R.id.nav_about_sage, R.id.nav_covid19};
        // The two arrays are parallel: the view id at each index of rows must open the class at
        // the same index of opened.
        Class<?>[] opened = {YourProfileActivity.class, YourProfileActivity.class, YourProfileActivity.class,
                AboutActivity.class, Covid19Activity.class};
        for (int i = 0; i < rows.length; i++) {
            // These views are clicked without opening the drawer, and one Intent is popped after
            // each click so the launches are not mixed up.
            home.findViewById(rows[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals("COVID-19", text(home.findViewById(R.id.nav_covid19), R.id.title));
    }

    @Test
    public void choosingHomeOnAHomeScreenOnlyClosesTheDrawer() {
        logIn("parent");
        HomeParentActivity home = build(HomeParentActivity.class);
        ListView list = home.findViewById(R.id.nav_list);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opening with animate set to false opens the drawer at once, so only the close needs
        // stepping.
        drawer.openDrawer(GravityCompat.START, false);
        idle();

        // Row 0 is the home entry, which on a home screen should close the drawer without starting
        // anything.
        list.performItemClick(row(list, 0), 0, list.getAdapter().getItemId(0));
        frames(drawer);

        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void lockedAccountIsRefusedTheRestrictedEntries() {
        logIn("student");
        // allowed_access is written false straight into the app's preference file before build,
        // which locks the account for this test.
        mContext.getSharedPreferences("customer_app_prefs", 0).edit().putBoolean("allowed_access", false).commit();
        HomeStudentActivity home = build(HomeStudentActivity.class);
        NavigationView navigationView = home.findViewById(R.id.nav_view);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);

        // The drawer is reopened for each restricted entry because every selection closes it.
        for (int id : new int[]{R.id.nav_menu, R.id.nav_menu_planning, R.id.nav_menu_favorites}) {
            drawer.openDrawer(GravityCompat.START, false);
            idle();
            navigationView.getMenu().performIdentifierAction(id, 0);
            frames(drawer);
            // The toast is checked only after frames has played out the close.
            assertEquals("Account locked by parent, cannot access", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(home).getNextStartedActivity());
        }
        // Entries that are not restricted still open.
        Intent intent = viaDrawer(home, () -> navigationView.getMenu().performIdentifierAction(R.id.nav_school_info, 0));
        assertEquals(SchoolInfoActivity.class.getName(), intent.getComponent().getClassName());
    }

    // ---- helpers ----

    private SageSharedPreferences prefs() {
        // Each call looks the preferences up again for mContext; callers must commit after setting
        // values.
        return SageSharedPreferences.getSharedPreferences(mContext);
    }

    /**
     * The preferred menu decides which menu's favorites and featured items the home loads, so it
     * must be set before build.
     */
    private void setPreferredMenu(int menuId) {
        SageSharedPreferences prefs = prefs();
        prefs.setPreferredMenuId(menuId);
        prefs.commit();
    }

    private <T extends BaseActivity> T build(Class<T> activityClass) {
        // setup runs the create, start, resume and visible steps; the idle that follows runs the
        // work those steps posted.
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        idle();
        return activity;
    }

    private static Fragment page(BaseActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The pager's adapter is asked for the page object at this position, and the cast assumes
        // it is a Fragment.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /**
     * Opens the drawer, runs the selection and returns the screen launched once the drawer closed.
     */
    private Intent viaDrawer(BaseActivity activity, Runnable select) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        // The selection runs while the drawer is fully open, and a launch is looked for only after
        // frames has closed it.
        select.run();
        frames(drawer);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Robolectric draws no frames, so the drawer's close animation is stepped here as a frame would.
     */
    private static void frames(DrawerLayout drawer) {
        // Twenty steps of 50 ms give one second of looper time, and computeScroll moves the
        // drawer's scroller on each step.
        for (int i = 0; i < 20; i++) {
            idleFor(50);
            drawer.computeScroll();
        }
        // A last idle runs whatever was posted when the drawer finished closing, such as the
        // screen launch.
        idle();
    }

    private static View row(ListView list, int position) {
        // With a null convertView a new row is made on every call, so the returned view is not
        // part of the list's own children.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        // The id must name a TextView inside parent; any other view fails the cast.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void assertItems(ListView list, String... names) {
        ListAdapter adapter = list.getAdapter();
        assertNotNull(adapter);
        // The count is checked first so that extra or missing items fail before any name is
        // compared; every adapter item must be a MenuItem.
        assertEquals(names.length, adapter.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((MenuItem) adapter.getItem(i)).getName());
        }
    }

    private static void idle() {
        // idle runs each task that is due now on the paused main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // idleFor moves the looper clock forward and runs delayed tasks as their time comes, which
        // is what lets the drawer animation advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

}
