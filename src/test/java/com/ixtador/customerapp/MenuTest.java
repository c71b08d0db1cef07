/*
 * Robolectric tests drive the menu screen and the activities it starts against the in-process
 * StubServer held in mServer, then check what the views show, what SugarRecord stored and what the
 * server's store recorded. Most scenario tests first sign in through login, which runs
 * LoginOperation and stores credentials, preferences, school or students and an AccountManager
 * account. openMenu then builds MenuActivity, picks a menu in the select dialog and taps a
 * calendar day. The stations, itemRow and page helpers reach into the ViewPager's current fragment
 * and its PinnedHeaderListAdapter, while waitFor and idle let asynchronous loads land before
 * anything is asserted. The tests after the rules marker call DateUtils, StationGroup and
 * AllergenUtils directly, without the screens.
 */
package com.ixtador.customerapp;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixtador.customerapp.datamodel.AllergenProfile;
import com.ixtador.customerapp.datamodel.Allergen;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.MenuItemAllergen;
import com.ixtador.customerapp.datamodel.MenuItemFavorite;
import com.ixtador.customerapp.datamodel.RecommendedItem;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.datamodel.StationGroup;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.network.networkmodel.getmenuitems.GetMenuItemsResponse;
import com.ixtador.customerapp.network.networkmodel.login.LoginResponse;
import com.ixtador.customerapp.operations.LoginOperation;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.activity.AllergenFilterActivity;
import com.ixtador.customerapp.ui.activity.BaseActivity;
import com.ixtador.customerapp.ui.activity.DailyOfferingsActivity;
import com.ixtador.customerapp.ui.activity.IngredientsNutritionActivity;
import com.ixtador.customerapp.ui.activity.MenuActivity;
import com.ixtador.customerapp.ui.activity.MenuItemFavoritesActivity;
import com.ixtador.customerapp.ui.activity.MenuItemFeedbackActivity;
import com.ixtador.customerapp.ui.activity.MenuPlanningActivity;
import com.ixtador.customerapp.ui.adapter.MenuItemListAdapter;
import com.ixtador.customerapp.utils.AllergenUtils;
import com.ixtador.customerapp.utils.DateUtils;
import com.ixtador.customerapp.utils.MealUtils;
import com.ixtador.pinnedheaderlistview.PinnedHeaderListAdapter;
import com.ixtador.pinnedheaderlistview.PinnedHeaderListView;
import com.ixtador.stubserver.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.orm.SugarRecord;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The menu screen and the screens it opens, signed in against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends ServerTestBase {
    /** Friday of the first cycle week of menu 11: breakfast Scrambled Eggs, lunch PB & J and Black Bean Burger. */
    private LocalDate mFriday;

    /**
     * Runs before each test and derives the date from the server store's menu 11 rather than from
     * today, so calendar taps and cycle weeks stay fixed; for example a first date of 03/03/2025
     * parses with the MM/dd/yyyy pattern and plus four days gives 2025-03-07.
     */
    @Before
    public void setUp() {
        mFriday = LocalDate.parse(mServer.store().menu(11).menuFirstDate,
                DateTimeFormat.forPattern("MM/dd/yyyy")).plusDays(4);
    }


    // ---- jobs ----

    @Test
    public void pickingADateShowsThatDaysMealsByStationWithPricesAndDimmedAllergens() {
        logIn("student"); // the student's filter (peanuts, tree nuts) and favorites come with log-in

        // openMenu returns only after the current page's station list has at least one header.
        MenuActivity menu = openMenu("Maple Grove Lunch", mFriday);

        // The title uses the pattern MMMM dd,yyyy, with no space after the comma, so 2025-03-07 is
        // expected as "March 07,2025".
        assertEquals(mFriday.toString("MMMM dd,yyyy"), text(menu, R.id.toolbar_title));
        ViewPager pager = menu.findViewById(R.id.view_pager);
        // Two pager pages mean two meals that day, and the page shown first is the lunch page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Lunch", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        PinnedHeaderListAdapter stations = stations(menu);
        // Stations in display order: Transit Fare (7) before station 14, each with its items.
        assertEquals(2, stations.getHeaderCount());
        // itemRow counts flat positions over the headers, so station 0 item 0 and station 1 item 0
        // are the first item under each header.
        View pbj = itemRow(stations, 0, 0);
        View burger = itemRow(stations, 1, 0);
        assertEquals("PB & J", text(pbj, R.id.item_name));
        assertEquals("Black Bean Burger", text(burger, R.id.item_name));
        assertEquals(View.VISIBLE, pbj.findViewById(R.id.item_price).getVisibility());
        // Only the digits are checked, so any currency sign or text around the price still passes.
        assertTrue(text(pbj, R.id.item_price).contains("2.25"));
        // Peanuts are in the profile: PB & J is dimmed, the burger is not.
        assertEquals(0.3f, pbj.findViewById(R.id.item_name).getAlpha(), 0.01f);
        // Full opacity means an item without a filtered allergen is left undimmed.
        assertEquals(1.0f, burger.findViewById(R.id.item_name).getAlpha(), 0.01f);
        // The burger's row in the flat list is found from the item itself.
        MenuItem burgerItem = (MenuItem) stations.getHeaderItem(1, 0);
        // assertSame checks identity: getItemTruePosition must map the item back to the flat
        // position whose getItem returns that same object, not merely an equal one.
        assertSame(burgerItem, stations.getItem(((MenuItemListAdapter) stations).getItemTruePosition(burgerItem)));
    }

    @Test
    public void aRecommendationFromLogInIsMarkedOnItsDay() {
        logIn("student");
        // mFriday minus four days is the Monday of the same cycle week.
        MenuActivity menu = openMenu("Maple Grove Lunch", mFriday.minusDays(4));

        // Monday: the favorite Cheese Pizza and the Garden Salad Pat recommended.
        PinnedHeaderListAdapter stations = stations(menu);
        assertEquals(2, stations.getHeaderCount());
        View salad = itemRow(stations, 1, 0);
        assertEquals("Garden Salad", text(salad, R.id.item_name));
        // The recommended badge is shown on the item's row itself, not on a separate list.
        assertEquals(View.VISIBLE, salad.findViewById(R.id.recommended).getVisibility());
        // The first station's first item carries the favorite marker that arrived with log-in.
        assertEquals(View.VISIBLE, itemRow(stations, 0, 0).findViewById(R.id.item_favorite).getVisibility());
    }

    @Test
    public void choosingAnotherMenuShowsItsItemsAndKeepsTheChoice() {
        login("student");
        MenuActivity menu = openMenu("Maple Grove Lunch", mFriday);

        // Clicking the options item reopens the same select dialog that openMenu answered, so
        // chooseMenu can answer it again.
        shadowOf(menu).clickMenuItem(R.id.action_select_menu);
        chooseMenu("Maple Grove Breakfast");
        // All three conditions are needed: the saved preference alone can turn true before the
        // list is rebuilt, and the first item's name proves the breakfast items replaced the lunch
        // ones.
        waitFor(() -> prefs().getPreferredMenuId() == 12 && stations(menu) != null
                && "Scrambled Eggs".equals(((MenuItem) stations(menu).getHeaderItem(0, 0)).getName()));

        ViewPager pager = menu.findViewById(R.id.view_pager);
        // The breakfast menu has a single meal, so the pager shrinks to one page.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Breakfast", pager.getAdapter().getPageTitle(0));
    }

    @Test
    public void filteringAllergensDimsItemsAndSavesTheProfile() {
        login("student"); // no profile stored on the device yet
        MenuActivity menu = openMenu("Maple Grove Lunch", mFriday);
        // Before any filter is saved the first item is fully opaque, which makes the later dimming
        // observable.
        assertEquals(1.0f, itemRow(stations(menu), 0, 0).findViewById(R.id.item_name).getAlpha(), 0.01f);

        shadowOf(menu).clickMenuItem(R.id.action_filter_allergens);
        // Robolectric records the started intent instead of launching the activity, so the test
        // builds the filter screen itself from that intent.
        Intent filterIntent = shadowOf(menu).getNextStartedActivity();
        assertEquals(AllergenFilterActivity.class.getName(), filterIntent.getComponent().getClassName());
        AllergenFilterActivity filter = Robolectric.buildActivity(AllergenFilterActivity.class, filterIntent)
                .setup().visible().get();
        idle();
        GridView grid = filter.findViewById(R.id.allergen_grid);
        int peanuts = indexOfAllergen(grid, AllergenUtils.Type.PEANUT);
        // getChildAt counts only from the first visible grid position, so the adapter index is
        // shifted by it before the child is looked up.
        grid.getChildAt(peanuts - grid.getFirstVisiblePosition()).findViewById(R.id.allergen_symbol).performClick();
        filter.findViewById(R.id.save_btn).performClick();
        assertTrue(filter.isFinishing());
        // The filter's result intent is delivered back to the menu by hand, as the system would
        // when the started activity finishes.
        shadowOf(menu).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        // One tap on the peanut symbol stores two allergen ids, both on the server account and in
        // the local profile for that party id.
        waitFor(() -> mServer.store().account("student").allergens.equals(Arrays.asList(6, 106))
                && AllergenProfile.findByPartyId(5002) != null
                && AllergenProfile.findByPartyId(5002).getAllergenProfileAllergens().size() == 2);
        // The menu redraws after the profile is saved, so the test waits; 0.5 sits between the
        // dimmed 0.3 and the full 1.0.
        waitFor(() -> itemRow(stations(menu), 0, 0).findViewById(R.id.item_name).getAlpha() < 0.5f);
    }

    @Test
    public void dailyOfferingsAreListedByOffering() {
        login("student");
        MenuActivity menu = openMenu("Maple Grove Lunch", mFriday);

        shadowOf(menu).clickMenuItem(R.id.action_daily_offerings);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(DailyOfferingsActivity.class.getName(), intent.getComponent().getClassName());
        DailyOfferingsActivity offerings = Robolectric.buildActivity(DailyOfferingsActivity.class, intent).setup().get();
        PinnedHeaderListView list = offerings.findViewById(R.id.list_view);
        // The adapter is set only after the offerings load, so the list is read after it exists.
        waitFor(() -> list.getAdapter() != null);

        PinnedHeaderListAdapter adapter = (PinnedHeaderListAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        // Items are flattened over every header in order, whatever offering they sit under.
        for (int h = 0; h < adapter.getHeaderCount(); h++) {
            for (int i = 0; i < adapter.getHeaderItemCount(h); i++) {
                names.add(((MenuItem) adapter.getHeaderItem(h, i)).getName());
            }
        }
        // The list itself is the failure message, so a miss shows which names were loaded.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Fresh Fruit Cup", "Garden Salad")));
        // Flat position 0 of a pinned-header adapter is the first header, which carries the
        // offering title.
        assertFalse(text(adapter.getView(0, null, list), R.id.offering_title).isEmpty());
    }

    @Test
    public void ingredientsAndNutritionOpenFromTheMenuBehindTheStudentLock() {
        login("student");
        MenuActivity menu = openMenu("Maple Grove Lunch", mFriday);

        // sub_menu_3 on an item row starts the ingredients and nutrition screen for that item.
        itemRow(stations(menu), 0, 0).findViewById(R.id.sub_menu_3).performClick();
        idle();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(IngredientsNutritionActivity.class.getName(), intent.getComponent().getClassName());
        IngredientsNutritionActivity activity = Robolectric.buildActivity(IngredientsNutritionActivity.class, intent)
                .setup().visible().get();
        // The nutrition info is fetched after the screen starts, so the pages are read only once
        // it is set.
        waitFor(() -> activity.getNutritionInfo() != null);
        idle();

        // Page 0 lists the item's ingredients, three of them for this item.
        ListView ingredients = page(activity, 0).getView().findViewById(R.id.list_view);
        assertEquals(3, ingredients.getAdapter().getCount());
        assertEquals("Peanut butter", text(ingredients.getAdapter().getView(0, null, ingredients), R.id.ingredient_name));

        View nutrition = page(activity, 1).getView();
        // Until unlocked, the lock view is shown and the facts are GONE rather than hidden, so
        // they take no space.
        assertEquals(View.VISIBLE, nutrition.findViewById(R.id.nutrition_lock).getVisibility());
        assertEquals(View.GONE, nutrition.findViewById(R.id.nutrition_facts).getVisibility());
        EditText code = nutrition.findViewById(R.id.access_code_entry);
        code.setText("guess");
        nutrition.findViewById(R.id.unlock_btn).performClick();
        // A wrong code only sets an error on the entry field and leaves the facts hidden.
        assertNotNull(code.getError());
        code.setText("MGE"); // the school's label
        nutrition.findViewById(R.id.unlock_btn).performClick();
        assertEquals(View.VISIBLE, nutrition.findViewById(R.id.nutrition_facts).getVisibility());
        assertEquals("390", text(nutrition, R.id.calories));
        // The unlock is kept in the preferences, not only on this screen.
        assertTrue(prefs().isNutritionUnlocked());
    }

    @Test
    public void feedbackWithARatingIsSent() {
        login("liam"); // e-mail verified
        MenuActivity menu = openMenu("Maple Grove Lunch", mFriday);

        // sub_menu_1 on an item row starts the feedback screen for that item.
        itemRow(stations(menu), 0, 0).findViewById(R.id.sub_menu_1).performClick();
        idle();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(MenuItemFeedbackActivity.class.getName(), intent.getComponent().getClassName());
        MenuItemFeedbackActivity feedback = Robolectric.buildActivity(MenuItemFeedbackActivity.class, intent).setup().get();
        assertEquals("PB & J", text(feedback, R.id.menu_item_name));

        ((RatingBar) feedback.findViewById(R.id.your_rating)).setRating(4);
        ((Spinner) feedback.findViewById(R.id.frequency_spinner)).setSelection(1);
        ((EditText) feedback.findViewById(R.id.comments)).setText("More please");
        // Submitting with a rating is accepted; the frequency and comment travel with it.
        feedback.findViewById(R.id.submit_button).performClick();

        waitFor(feedback::isFinishing);
        // The server store records each feedback body as JSON, and this is the first and only one
        // sent.
        JsonObject sent = mServer.store().feedback.get(0);
        assertEquals(1114, sent.get("menuItemId").getAsLong());
        assertEquals(4, sent.get("rating").getAsInt());
        // Spinner position 1 is sent as its label text, "Often", rather than as an index.
        assertEquals("Often", sent.get("requestedFrequency").getAsString());
    }

    @Test
    public void anItemIsFavoritedAndUnfavorited() {
        login("student");
        MenuActivity menu = openMenu("Maple Grove Lunch", mFriday);
        // The server-side account is kept so its favorites can be checked after each click.
        StubServer.Account account = mServer.store().account("student");

        // For a student, sub_menu_2 toggles the item's favorite state.
        itemRow(stations(menu), 1, 0).findViewById(R.id.sub_menu_2).performClick();
        // Both sides must agree: the server's favorite set and the local MenuItemFavorite row for
        // the burger's recipe.
        waitFor(() -> account.favorites.contains(1115L) && favoriteOfBurger() != null);
        // The row is bound again, and after favoriting its action label reads UNFAVORITE.
        assertEquals("UNFAVORITE", text(itemRow(stations(menu), 1, 0).findViewById(R.id.sub_menu_2), R.id.title));

        // A second click on the same action removes the favorite on the server and locally.
        itemRow(stations(menu), 1, 0).findViewById(R.id.sub_menu_2).performClick();
        waitFor(() -> !account.favorites.contains(1115L) && favoriteOfBurger() == null);
    }

    @Test
    public void aParentRecommendsAnItemToTheActiveChild() {
        login("parent");
        SageSharedPreferences prefs = prefs();
        prefs.setCurrentActiveChildId(2); // Sam
        // The active child is committed before the menu opens, so the menu reads it for its first
        // load.
        prefs.commit();
        // Tuesday: Sam's favourites, stored at log-in, fall on other days.
        MenuActivity menu = openMenu("Maple Grove Lunch", mFriday.minusDays(3));

        View tenders = itemRow(stations(menu), 0, 0);
        assertEquals("Chicken Tenders", text(tenders, R.id.item_name));
        // For a parent the same sub_menu_2 action is labelled RECOMMEND instead of a favorite
        // toggle.
        assertEquals("RECOMMEND", text(tenders.findViewById(R.id.sub_menu_2), R.id.title));
        tenders.findViewById(R.id.sub_menu_2).performClick();

        MenuItem item = (MenuItem) stations(menu).getHeaderItem(0, 0);
        // Waits for the server to record a recommendation of this item for child 2 and for the
        // local RecommendedItem lookup to find it.
        waitFor(() -> mServer.store().recommendations.stream().anyMatch(r -> r.studentId == 2 && r.menuItemId == 1105)
                && RecommendedItem.isItemRecommended(item, menu.getStudent()));
        // A dialog is shown once the recommendation has gone through.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theFavoritesListShowsAnItemFavoritedOnTheMenu() {
        login("student");
        MenuActivity menu = openMenu("Maple Grove Lunch", mFriday);
        itemRow(stations(menu), 1, 0).findViewById(R.id.sub_menu_2).performClick();
        waitFor(() -> favoriteOfBurger() != null);

        // The favorites screen is built without an intent and reads the favorites stored locally
        // by the earlier click.
        MenuItemFavoritesActivity favorites = Robolectric.buildActivity(MenuItemFavoritesActivity.class).setup().get();
        ListView list = favorites.findViewById(R.id.list_view);
        // Only the one favorite added here is listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Black Bean Burger", text(list.getAdapter().getView(0, null, list), R.id.item_name));
    }

    /**
     * The test runs with the shadow class AuthTest.SystemAccountManager installed, for this test
     * only.
     */
    @Test
    @Config(shadows = AuthTest.SystemAccountManager.class)
    public void menuPlanningShowsThePlanFetchedForTheStudentByDateAndMeal() {
        login("liam"); // filters no allergens
        openMenu("Maple Grove Lunch", mFriday); // the menu the plan is for
        mServer.expireAccessTokens("liam"); // the plan renews the token first

        MenuPlanningActivity planning = openPlanning(mFriday);
        // plannedItems sorts meals by title in a TreeMap, so Breakfast always comes before Lunch
        // in the string.
        assertEquals("{Breakfast=[Scrambled Eggs], Lunch=[PB & J]}", plannedItems(planning, mFriday));
        assertEquals("{Breakfast=[Buttermilk Pancakes], Lunch=[Cheese Pizza]}", plannedItems(planning, mFriday.minusDays(4)));
        assertEquals("{}", plannedItems(planning, mFriday.minusWeeks(1))); // before the menu's first week
    }

    @Test
    public void aParentSeesTheChildsPlanWithoutTheChildsFilteredAllergens() {
        login("parent");
        SageSharedPreferences prefs = prefs();
        prefs.setCurrentActiveChildId(2); // Sam, who filters peanuts and tree nuts
        prefs.commit();
        openMenu("Maple Grove Lunch", mFriday);
        // The week holds the eggs twice; their recipe's allergens are stored once.
        assertEquals(3, SugarRecord.count(MenuItemAllergen.class, "RECIPE_ID=?", new String[]{"102"}));
        SugarRecord.deleteAll(MenuItemAllergen.class); // the plan stores its items' allergens itself

        MenuPlanningActivity planning = openPlanning(mFriday);
        // PB & J (peanuts) is left out for the other Friday lunch.
        assertEquals("{Breakfast=[Scrambled Eggs], Lunch=[Black Bean Burger]}", plannedItems(planning, mFriday));
        // The eggs are reloaded from the database, so the check covers stored allergen rows rather
        // than the objects already in memory.
        MenuItem eggs = SugarRecord.find(MenuItem.class, "NAME = ?", "Scrambled Eggs").get(0);
        eggs.setAllergensFromDb();
        Set<Long> allergenIds = new HashSet<>();
        for (Allergen allergen : eggs.getAllergens()) {
            allergenIds.add(allergen.getId());
        }
        // The ids go into a set, so repeated rows would collapse; three distinct allergens must be
        // linked to the eggs.
        assertEquals(3, allergenIds.size()); // milk, egg, wheat

        // The burger leaves the menu and the plan is fetched again: the eggs are saved again, and
        // their allergens are still stored once.
        mServer.store().items.remove(mServer.store().item(1115));
        // A new planning screen fetches the plan again and saves its items again.
        MenuPlanningActivity again = openPlanning(mFriday);
        waitFor(() -> plannedItems(again, mFriday).equals("{Breakfast=[Scrambled Eggs]}"));
        eggs.setAllergensFromDb();
        // Here the plain list size is checked, so a duplicated allergen row from the second save
        // would push it past three.
        assertEquals(3, eggs.getAllergens().size());
    }

    // ---- rules ----

    @Test
    public void cycleWeeksAndDaysCountFromTheMenusFirstMonday() {
        // Cycle week 1 starts on the first date: 03/03 to 03/07 is week 1.
        assertEquals(1, DateUtils.getWeekForDate("03/03/2025", new DateTime(2025, 3, 7, 12, 0)));
        // The int overload takes a 0-based month, so 2, 10, 2025 is March 10, one week later, week
        // 2.
        assertEquals(2, DateUtils.getWeekForDate("03/03/2025", 2, 10, 2025)); // month 0-based: March 10
        // A day before the first date yields 0, and an unparsable first date yields -1.
        assertEquals(0, DateUtils.getWeekForDate("03/03/2025", new DateTime(2025, 3, 2, 0, 0)));
        assertEquals(-1, DateUtils.getWeekForDate("not a date", new DateTime()));
        Calendar monday = Calendar.getInstance();
        monday.set(2025, Calendar.MARCH, 3);
        // Monday maps to day 1 and Friday to day 5.
        assertEquals(1, DateUtils.convertDayToSageDay(monday));
        assertEquals(5, DateUtils.convertDayToSageDay(new DateTime(2025, 3, 7, 0, 0)));
        // A two-week cycle from 03/03 ends with 03/17 (Menu.isExpired counts the same way).
        Calendar end = DateUtils.calculateEndDate("03/03/25", 2);
        assertEquals(17, end.get(Calendar.DAY_OF_MONTH));
        // A null start string gives null rather than throwing.
        assertNull(DateUtils.getStartDate(null));
    }

    @Test
    public void variableStationItemsJoinTheirRealStationsGroup() {
        // Two lunch items on the variable station (10) and one already on station 5, which the
        // definition maps lunch to.
        GetMenuItemsResponse response = new Gson().fromJson("{items:[{id:1,meal:1,station:5,card:1},"
                + "{id:2,meal:1,station:10,card:2},{id:3,meal:1,station:10,card:3}],"
                + "variableStationDefinitions:[{meal:1,stationId:5}]}", GetMenuItemsResponse.class);
        // The two items on station 10 are moved to station 5, which the definition gives for
        // lunch, joining the item already there.
        List<StationGroup> groups = StationGroup.buildGroupsFromResponse(response);
        assertEquals(1, groups.size());
        assertEquals(5, groups.get(0).stationId);
        // One group remains, for station 5, with all three lunch items in it.
        assertEquals(3, groups.get(0).meals.get(MealUtils.Meal.LUNCH).items.size());
    }

    @Test
    public void learnMoreIdsShareTheirTypeAndThePerformancePlateNeedsTheSpotlight() {
        // idsFor gives several ids for one type; each maps back to that type, but only the one at
        // index 1 counts as learn-more.
        long[] milkIds = AllergenUtils.Type.idsFor(AllergenUtils.Type.MILK);
        assertEquals(AllergenUtils.Type.MILK, AllergenUtils.convertIdToType(milkIds[1]));
        assertTrue(AllergenUtils.isLearnMore(milkIds[1]));
        assertFalse(AllergenUtils.isLearnMore(milkIds[0]));
        assertTrue(AllergenUtils.isLifestyleTag(999999));
        // An unknown id has no type and maps to null.
        assertNull(AllergenUtils.convertIdToType(-99));

        School school = new School();
        school.setHasPerformanceSpotlight(false);
        // Without the spotlight flag no raw allergen maps to PERFORMANCEPLATE.
        for (Allergen a : AllergenUtils.getRawAllergenList(school)) {
            assertFalse(AllergenUtils.convertIdToType(a.getId()) == AllergenUtils.Type.PERFORMANCEPLATE);
        }
        school.setHasPerformanceSpotlight(true);
        List<Allergen> withSpotlight = AllergenUtils.getRawAllergenList(school);
        // With the flag set, the list ends with the entry whose id is 999999.
        assertEquals(999999L, withSpotlight.get(withSpotlight.size() - 1).getId().longValue());
    }

    @Test
    public void feedbackWithoutAStarRatingIsNotSent() {
        login("liam");
        // The name extra carries an HTML entity, and the screen shows it decoded as "PB & J".
        Intent intent = new Intent(mContext, MenuItemFeedbackActivity.class)
                .putExtra("menu_item_id", 1114L).putExtra("item_name", "PB &amp; J");
        MenuItemFeedbackActivity feedback = Robolectric.buildActivity(MenuItemFeedbackActivity.class, intent).setup().get();
        assertEquals("PB & J", text(feedback, R.id.menu_item_name));
        ((Spinner) feedback.findViewById(R.id.frequency_spinner)).setSelection(2);
        // The rating bar is left untouched, so the submit click runs without a star rating.
        feedback.findViewById(R.id.submit_button).performClick();
        idle();

        // The screen stays open and the server store records no feedback.
        assertFalse(feedback.isFinishing());
        assertTrue(mServer.store().feedback.isEmpty());
    }

    // ---- helpers ----

    /** Opens the menu screen, picks the menu in the select dialog and then the day on the calendar. */
    private MenuActivity openMenu(String menuName, LocalDate day) {
        // setup creates, starts and resumes the activity, and visible attaches it to a window so
        // clicks and layout work.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().visible().get();
        // The menu select dialog is expected as soon as the screen opens, and chooseMenu waits for
        // it.
        chooseMenu(menuName);

        View calendar = menu.findViewById(R.id.calendar_view);
        ArrayList<View> cells = new ArrayList<>();
        // Calendar cells are found by a content description equal to LocalDate.toString, such as
        // 2025-03-07.
        calendar.findViewsWithText(cells, day.toString(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // If the day is not in the month shown, the calendar is moved forward one month only, so
        // the day must fall within the next month.
        if (cells.isEmpty()) {
            ArrayList<View> next = new ArrayList<>();
            calendar.findViewsWithText(next, "Next", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            next.get(0).performClick();
            calendar.findViewsWithText(cells, day.toString(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        }
        cells.get(0).performClick();
        // Returns only after the chosen day's station list has loaded with at least one header.
        waitFor(() -> stations(menu) != null && stations(menu).getHeaderCount() > 0);
        return menu;
    }

    /**
     * Waits for the latest dialog to be showing, clicks the item whose label equals the name
     * exactly, then runs the looper so the choice takes effect; without a match the test fails and
     * lists the labels it saw.
     */
    private static void chooseMenu(String menuName) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(menuName)) {
                shadowOf(dialog).clickOnItem(i);
                idle();
                return;
            }
        }
        fail("no menu " + menuName + " in " + Arrays.toString(items));
    }

    /** Opens the planning screen on the day and waits for the plan it fetches. */
    private static MenuPlanningActivity openPlanning(LocalDate day) {
        MenuPlanningActivity planning = Robolectric.buildActivity(MenuPlanningActivity.class).setup().visible().get();
        planning.onDateChanged(day);
        ViewPager pager = planning.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter().getCount() > 0);
        return planning;
    }

    /** The planned items the screen shows for the day, by meal. */
    private static String plannedItems(MenuPlanningActivity planning, LocalDate day) {
        planning.onDateChanged(day);
        idle();
        ViewPager pager = planning.findViewById(R.id.view_pager);
        Map<String, List<String>> meals = new TreeMap<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            PinnedHeaderListView list = page(planning, i).getView().findViewById(R.id.list_view);
            PinnedHeaderListAdapter adapter = (PinnedHeaderListAdapter) list.getAdapter();
            List<String> names = new ArrayList<>();
            for (int h = 0; h < adapter.getHeaderCount(); h++) {
                for (int j = 0; j < adapter.getHeaderItemCount(h); j++) {
                    names.add(((MenuItem) adapter.getHeaderItem(h, j)).getName());
                }
            }
            meals.put(pager.getAdapter().getPageTitle(i).toString(), names);
        }
        return meals.toString();
    }

    /** The station list of the pager's current page, or null while it loads. */
    private static PinnedHeaderListAdapter stations(BaseActivity activity) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return null;
        }
        Fragment page = page(activity, pager.getCurrentItem());
        if (page.getView() == null) {
            return null;
        }
        PinnedHeaderListView list = page.getView().findViewById(R.id.list_view);
        return (PinnedHeaderListAdapter) list.getAdapter();
    }

    /** A freshly bound row of item {@code item} of station {@code station}. */
    private static View itemRow(PinnedHeaderListAdapter adapter, int station, int item) {
        int position = 0;
        for (int h = 0; h < station; h++) {
            position += 1 + adapter.getHeaderItemCount(h);
        }
        return adapter.getView(position + 1 + item, null, null);
    }

    /**
     * Looks up the local favorite by recipe id 114 and returns null when none is stored.
     */
    private static MenuItemFavorite favoriteOfBurger() {
        List<MenuItemFavorite> found = MenuItemFavorite.find(MenuItemFavorite.class, "RECIPE_ID=?", "114");
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Returns the adapter position whose item id maps to the type, and fails the test with an
     * AssertionError if no entry does.
     */
    private static int indexOfAllergen(GridView grid, AllergenUtils.Type type) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (AllergenUtils.convertIdToType(grid.getAdapter().getItemId(i)) == type) {
                return i;
            }
        }
        throw new AssertionError("no " + type);
    }

    /**
     * instantiateItem is called with the pager as container to get the fragment at that position.
     */
    private static Fragment page(BaseActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** Signs in and stores what the log-in screen stores. */
    private void login(String username) {
        // A one-element array lets the listener lambda hand back the response.
        LoginResponse[] response = new LoginResponse[1];
        LoginOperation operation = new LoginOperation(mContext);
        operation.attach(o -> response[0] = (LoginResponse) o);
        operation.login(username, "Password1!");
        waitFor(() -> response[0] != null);
        LoginResponse login = response[0];
        // An error response fails here, with the server's reason as the message.
        assertFalse(login.reason, login.error);

        login.credentials.save();
        SageSharedPreferences prefs = prefs();
        prefs.setAccountType(login.accountType);
        prefs.setUsername(login.userUsername);
        prefs.setEmailVerified(login.emailVerified);
        // Each student's school is saved first, so its id exists before it is set on the student
        // and the student is saved.
        if ("parent".equals(login.accountType)) {
            for (Student student : login.students) {
                if (student.getSchool() != null) {
                    student.getSchool().save();
                    student.setSchoolId(student.getSchool().getId());
                }
                student.save();
            }
        } else if (login.school != null) {
            login.school.save();
        }
        // apply writes the preferences set above in one go.
        prefs.apply();
        // An account of type com.ixtador with the access token is added, so code that asks
        // AccountManager for the token finds it.
        Account account = new Account(username, "com.ixtador");
        AccountManager accountManager = AccountManager.get(mContext);
        accountManager.addAccountExplicitly(account, "Password1!", null);
        accountManager.setAuthToken(account, "com.ixtador", login.credentials.getAccessToken());
    }

    private SageSharedPreferences prefs() {
        return SageSharedPreferences.getSharedPreferences(mContext);
    }

    /**
     * The view must be a TextView; any other view fails with a ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Runs every task already queued on the main looper, so posted UI work is finished before the
     * next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

}
