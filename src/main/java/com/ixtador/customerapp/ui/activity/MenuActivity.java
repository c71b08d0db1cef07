/*
 * Shows a school menu for one chosen day as pages of meals. The menu comes from a saved choice or
 * a selection dialog, and the day comes from a collapsible calendar under the toolbar. setupMenu
 * is the hub: it resolves the selected menu, drops expired ones and hands over to setupMenuItems,
 * which reads items and definitions from the local Sugar database and goes to the server only when
 * they are missing or the ten-minute refresh interval has passed. Every server answer arrives in
 * update, which stores the data and calls setupMenu again, so control loops through these methods
 * until local data, an empty state or an error can be shown. View work reached from that loop is
 * posted with runOnUiThread because update may start a worker thread.
 */
package com.ixtador.customerapp.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.LruCache;
import androidx.viewpager.widget.ViewPager;

import com.mikesu.horizontalexpcalendar.HorizontalExpCalendar;
import com.mikesu.horizontalexpcalendar.common.Config;
import com.orm.SugarRecord;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.Allergen;
import com.ixtador.customerapp.datamodel.AllergenProfile;
import com.ixtador.customerapp.datamodel.ConceptDefinition;
import com.ixtador.customerapp.datamodel.Credentials;
import com.ixtador.customerapp.datamodel.Menu;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.MenuItemAllergen;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.datamodel.VariableStationDefinition;
import com.ixtador.customerapp.network.networkmodel.checkmenulastupdate.CheckMenuLastUpdateResponse;
import com.ixtador.customerapp.network.networkmodel.getmenuitems.GetMenuItemsResponse;
import com.ixtador.customerapp.network.networkmodel.getmenus.GetMenusResponse;
import com.ixtador.customerapp.operations.CheckMenuLastUpdateOperation;
import com.ixtador.customerapp.operations.DataPullOperation;
import com.ixtador.customerapp.operations.GetMenuItemsOperation;
import com.ixtador.customerapp.operations.GetMenusOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.MenuAllergenFilter;
import com.ixtador.customerapp.ui.NavController;
import com.ixtador.customerapp.ui.adapter.MealPagerAdapter;
import com.ixtador.customerapp.ui.dialog.SelectMenuDialog;
import com.ixtador.customerapp.utils.DateUtils;
import com.ixtador.customerapp.utils.DotColorUtils;
import com.ixtador.customerapp.utils.MealUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Registers itself as observer on the network operations it starts, so every response, success or
 * failure, comes back through update.
 */
public class MenuActivity extends BaseActivity implements OperationObserver {

    public static final String RECOMMENDED_ITEM_ID = "recommended_item_id";

    public static final int ANIMATION_DURATION = 500;

    private ViewPager mViewPager;
    private ImageView mDropDownBtn;
    private TextView mCalendarMonthTitle;
    private TextView mNoMenuItems;
    private NavController mNavController;
    private HorizontalExpCalendar mCalendarView;
    private SelectMenuDialog mSelectMenuDialog;
    private MealPagerAdapter mAdapter;
    private MenuAllergenFilter mAllergenFilter;
    /**
     * Bitmaps keyed by dot colour; created in init, handed out through getBitmapCache and emptied
     * in finish.
     */
    private LruCache<DotColorUtils.DotColor, Bitmap> mBitmapCache;
    /**
     * Stays null until a date is picked in the calendar, and while it is null setupMenuItems does
     * nothing, so no items are loaded before the first pick.
     */
    private DateTime mSelectedDate;
    private Menu mSelectedMenu;
    /**
     * Lets setupMenuItems tell a first empty local read, which fetches remotely, from an empty
     * read after a fetch, which shows the empty state; without it the two would call each other.
     */
    private boolean mMenuItemsPulledRemotely = false;
    /**
     * Id of the menu whose cached data was dropped after a server change, kept so the next menu
     * list can reselect it without the dialog; cleared once used or not found.
     */
    private Long mSelectedMenuIdCache;

    /**
     * Non-null while a request is in flight, so a second one is not started; update clears both
     * fields whenever any response arrives.
     */
    private GetMenuItemsOperation mGetMenuItemsOperation;
    private CheckMenuLastUpdateOperation mCheckMenuLastUpdateOperation;

    private Student mStudent;
    /**
     * Allergen ids from the current party's allergen profile, filled by init and replaceable
     * through the setter.
     */
    private ArrayList<Integer> mAllergenProfileAllergenIds;
    private List<MealUtils.Meal> mMeals;
    private List<MenuItem> mMenuItems;
    private List<VariableStationDefinition> mVariableStationDefinitions;
    private List<ConceptDefinition> mConceptDefinitions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored while the calendar is locked; otherwise the arrow turns from
                // 0 to 180 degrees on expand and back on collapse, so its angle tracks the
                // calendar state.
                if (!mCalendarView.isLocked()) {
                    if (!mCalendarView.isExpanded()) {
                        rotateDropDownBtn(0f, 180f);
                        mCalendarView.expandOrWait(null);
                    } else {
                        rotateDropDownBtn(180f, 0f);
                        mCalendarView.collapseOrWait(null);
                    }
                }
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
        }

        mNavController = new NavController(this, toolbar);
        mViewPager = findViewById(R.id.view_pager);
        mDropDownBtn = findViewById(R.id.drop_down_btn);
        mCalendarMonthTitle = findViewById(R.id.toolbar_title);
        mCalendarView = findViewById(R.id.calendar_view);
        mNoMenuItems = findViewById(R.id.no_items);

        // Only parents resolve a student, from the active child id in preferences; for others
        // mStudent stays null and menu choices are kept in shared preferences instead.
        if (getUserController().isParent()) {
            mStudent = SugarRecord.findById(Student.class, Long.valueOf(getSharedPreferences().getCurrentActiveChildId()));
        }

        mAllergenFilter = new MenuAllergenFilter();
        mAllergenFilter.onCreate(this);

        // Without a school there is nothing to list, so school search opens first and init is
        // deferred until that screen returns OK in onActivityResult.
        if (getUserController().getSchool() == null) {
            Intent intent = new Intent(MenuActivity.this, SignupStep3Activity.class);
            Bundle args = new Bundle();
            Student student = getStudent();
            if (student != null) {
                args.putLong("new_student_id", student.getId());
            } else if (getUserController().isManager()) {
                args.putBoolean("manager_school", true);
            } else if (getUserController().isParent()) {
                args.putBoolean("parent_school", true);
            }

            args.putBoolean("search_only", true);

            intent.putExtras(args);
            startActivityForResult(intent, YourProfileActivity.REQUEST_SCHOOL_UPDATED);
        } else {
            init();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mSelectMenuDialog != null) {
            mSelectMenuDialog.unShowDialog();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen while still without a school sends the user home and closes
        // it.
        if (getUserController().getSchool() == null) {
            showToast("You have not setup a school", Toast.LENGTH_LONG);
            startHomeActivity(true);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Null when init has not run, as when onCreate opened the school search instead.
        if (mBitmapCache != null) {
            mBitmapCache.evictAll();
        }
    }

    @Override
    public void onBackPressed() {
        // The nav controller gets the first chance to consume back; the activity closes only when
        // it declines.
        if (!mNavController.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Clearing first keeps a repeated call from adding a second copy of the items.
        menu.clear();

        inflater.inflate(R.menu.menu_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_daily_offerings) {
            Intent intent = new Intent(this, DailyOfferingsActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_select_menu) {
            showSelectMenuDialog(false);
            return true;
        }

        // Items not handled above go to the allergen filter, and its answer is returned as this
        // method's result.
        return mAllergenFilter.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful school update starts init; all other results go to the allergen
        // filter, which may own the request.
        if (requestCode == YourProfileActivity.REQUEST_SCHOOL_UPDATED && resultCode == RESULT_OK) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
        } else {
            mAllergenFilter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void update(Object data) {
        // Both tracked operations are detached and cleared whatever response came in, so calls
        // made below can start new requests of either kind.
        if (mGetMenuItemsOperation != null) {
            mGetMenuItemsOperation.detach(this);
            mGetMenuItemsOperation = null;
        }

        if (mCheckMenuLastUpdateOperation != null) {
            mCheckMenuLastUpdateOperation.detach(this);
            mCheckMenuLastUpdateOperation = null;
        }

        hideProgressBar();

        // A null payload from any operation is reported the same way, as a menu items failure.
        if (data == null) {
            showErrorAlert("Unable to get menu items");
        } else {
            if (data instanceof GetMenusResponse) {
                GetMenusResponse menusResponse = (GetMenusResponse) data;
                if (menusResponse.error) {
                    showErrorAlert(menusResponse.reason);
                } else {
                    // Menus are saved before the dialog opens so later lookups find them locally;
                    // autoSelect is always true here, so a school with a single menu gets it
                    // chosen without a dialog.
                    storeMenusLocally(menusResponse.menus);
                    showSelectMenuDialog(menusResponse.menus, true);
                }
            }

            if (data instanceof GetMenuItemsResponse) {
                final GetMenuItemsResponse menuItemsResponse = (GetMenuItemsResponse) data;
                if (menuItemsResponse.error) {
                    showNoMenuItems();
                } else {
                    // Saving many rows runs off the UI thread; setupMenu then rereads them from
                    // the database, and the UI work it reaches posts itself back with
                    // runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Set before setupMenu so that, if the stored data still holds nothing
                            // for this day, setupMenuItems shows the empty state instead of
                            // fetching again.
                            mMenuItemsPulledRemotely = true;
                            storeMenuItemsLocally(menuItemsResponse.items);
                            storeVariableStationDefinitionsLocally(menuItemsResponse.variableStationDefinitions);
                            storeConceptDefinitionsLocally(menuItemsResponse.conceptDefinitions);
                            setupMenu();
                        }
                    }).start();
                }
            }

            if (data instanceof CheckMenuLastUpdateResponse) {
                CheckMenuLastUpdateResponse checkMenuLastUpdateResponse = (CheckMenuLastUpdateResponse) data;
                if (checkMenuLastUpdateResponse.error) {
                    showErrorAlert(checkMenuLastUpdateResponse.reason);
                } else {
                    // A changed timestamp marks the cache stale: this menu's items, station and
                    // concept definitions are deleted along with every menu of its school, and the
                    // id is kept for reselection. When getSelectedMenu then finds no menu,
                    // setupMenu opens the selection flow, which fetches the list again and lands
                    // back here as a GetMenusResponse.
                    if (checkMenuLastUpdateResponse.newLastUpdate != mSelectedMenu.getLastUpdate()) {
                        mSelectedMenuIdCache = mSelectedMenu.getId();
                        SugarRecord.deleteAll(MenuItem.class, "MENU_ID=?", mSelectedMenu.getId().toString());
                        SugarRecord.deleteAll(VariableStationDefinition.class, "MENU_ID=?", mSelectedMenu.getId().toString());
                        SugarRecord.deleteAll(ConceptDefinition.class, "MENU_ID=?", mSelectedMenu.getId().toString());
                        SugarRecord.deleteAll(Menu.class, "SCHOOL_ID=?", Long.toString(mSelectedMenu.getSchoolId()));
                        mSelectedMenu = null;
                    }

                    // For an unchanged menu, stamping the check time now keeps
                    // checkMenuLastUpdateIfNeeded quiet for ten minutes, so setupMenu goes on to
                    // read local data.
                    if (mSelectedMenu != null) {
                        mSelectedMenu.setLastUpdateCheck(System.currentTimeMillis());
                        mSelectedMenu.setLastUpdate(checkMenuLastUpdateResponse.newLastUpdate);
                        mSelectedMenu.save();
                    }

                    setupMenu();
                }
            }
        }
    }

    /**
     * Falls back in order: the menu already held, then the student's preferred menu, then the id
     * stored under the parent or general preference key, looked up locally. The result can be null
     * when nothing was chosen or the stored record is gone.
     */
    public Menu getSelectedMenu() {
        if (mSelectedMenu != null) {
            return mSelectedMenu;
        } else {
            if (mStudent != null) {
                return mStudent.getPreferredMenu();
            } else {
                long menuId;

                if (getUserController().isParent()) {
                    menuId = getSharedPreferences().getParentMenuId();
                } else {
                    menuId = getSharedPreferences().getPreferredMenuId();
                }

                return SugarRecord.findById(Menu.class, menuId);
            }
        }
    }

    public List<Integer> getAllergenProfileAllergenIds() {
        return mAllergenProfileAllergenIds;
    }

    public void setAllergenProfileAllergenIds(ArrayList<Integer> allergenProfileAllergenIds) {
        mAllergenProfileAllergenIds = allergenProfileAllergenIds;
    }

    /**
     * Only rebuilds the pager from the items already held; nothing is reread from the database.
     */
    public void notifyAdapterOfDataSetChanges() {
        setupMeals();
    }

    public List<MenuItem> getMenuItems() {
        return mMenuItems;
    }

    public List<VariableStationDefinition> getVariableStationDefinitions() {
        return mVariableStationDefinitions;
    }

    public List<ConceptDefinition> getConceptDefinitions() {
        return mConceptDefinitions;
    }

    public LruCache<DotColorUtils.DotColor, Bitmap> getBitmapCache() {
        return mBitmapCache;
    }

    /**
     * Runs once a school is known, from onCreate or after the school search returns OK, and ends
     * in setupMenu, which waits for a date before loading items.
     */
    private void init() {
        mBitmapCache = new LruCache<>(1024 * 1024);

        setupAllergenProfileAllergenIds();

        mCalendarView.setHorizontalExpCalListener(new HorizontalExpCalendar.HorizontalExpCalListener() {
            @Override
            public void onCalendarScroll(DateTime dateTime) {

            }

            @Override
            public void onDateSelected(final DateTime dateTime) {
                // The calendar collapses first, and the date is handled only when that finishes,
                // on the UI thread because views are touched.
                mCalendarView.collapseOrWait(new HorizontalExpCalendar.WaitCompleteListener() {
                    @Override
                    public void onWaitComplete() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The item list is emptied and the pager rebuilt before setupMenu
                                // loads the new day, so the previous day's meals are not left on
                                // screen while it loads.
                                if (mSelectedDate != dateTime) {
                                    mSelectedDate = dateTime;
                                    setMonthTitle();
                                    mMenuItems = new ArrayList<>();
                                    setupMeals();
                                    setupMenu();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onChangeViewPager(Config.ViewPagerType viewPagerType) {

            }
        });

        setupMenu();
    }

    private void setupMenu() {
        mSelectedMenu = getSelectedMenu();

        // With no menu, the selection flow either picks one or fetches the list; its callbacks
        // call setupMenuItems directly rather than coming back here.
        if (mSelectedMenu == null) {
            showSelectMenuDialog(true);
        } else if (mSelectedMenu.isExpired()) {
            mSelectedMenu.expire(getSharedPreferences());
            mSelectedMenu = null;
            setupMenu();
        } else {
            setupMenuItems();
        }
    }

    private void setupMenuItems() {
        if (mSelectedDate != null) {
            // Check to refresh remote data
            if (checkMenuLastUpdateIfNeeded()) {
                // When a refresh check has started, local data is not read now; update calls
                // setupMenu again once the server answers.
                return;
            }

            // Day and week are the keys of the local tables; the week is counted from the menu's
            // first date up to the selected date.
            int dayOfWeek = DateUtils.convertDayToSageDay(mSelectedDate);
            int weekNumber = DateUtils.getWeekForDate(mSelectedMenu.getMenuFirstDate(), mSelectedDate);

            // Check local data first for menu items
            mMenuItems = getMenuItemsLocally(dayOfWeek, weekNumber);

            mVariableStationDefinitions = getVariableStationDefinitionsLocally(weekNumber);

            mConceptDefinitions = getConceptDefinitionsLocally(dayOfWeek, weekNumber);

            // Trace: empty locally with the flag false fetches this week; the response sets the
            // flag, stores the data and returns here through setupMenu; still empty, the empty
            // state shows and the flag resets so a later date may fetch again.
            if (mMenuItems == null || mMenuItems.size() == 0) {
                // Check to see if we've already pulled data remotely
                // If so, don't keep looping and just show a dialog to the user saying
                // that there is no menu for the day
                if (!mMenuItemsPulledRemotely) {
                    getMenuItemsRemotely(weekNumber);
                } else {
                    showNoMenuItems();
                    mMenuItemsPulledRemotely = false;
                }
            } else {
                // Reset boolean so that we can allow menu items to be pulled remotely again
                mMenuItemsPulledRemotely = false;

                setupMeals();
            }
        }
    }

    private boolean checkMenuLastUpdateIfNeeded() {
        if (mSelectedMenu != null) {
            // 600000 ms is ten minutes: with the last check at 12:00:00, a call at 12:09 reads
            // locally and one at 12:10 starts a refresh. True is returned only when a new
            // last-update check starts, so if one is already in flight the caller goes on with
            // local data.
            if (System.currentTimeMillis() - mSelectedMenu.getLastUpdateCheck() >= 600000L) {
                // Pull all data from the server
                DataPullOperation operation = new DataPullOperation(this);
                // A full data pull is started whenever the interval has passed, before the check
                // for this menu.
                operation.dataPull();

                if (mCheckMenuLastUpdateOperation == null) {
                    mCheckMenuLastUpdateOperation = new CheckMenuLastUpdateOperation(this);
                    mCheckMenuLastUpdateOperation.attach(this);
                    mCheckMenuLastUpdateOperation.checkMenuLastUpdate(
                            mSelectedMenu.getId(),
                            mSelectedMenu.getLastUpdate());

                    return true;
                }
            }
        }

        return false;
    }

    private void showNoMenuItems() {
        // Can be reached from the worker thread started in update, so the view changes are posted
        // to the UI thread.
        hideProgressBar();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNoMenuItems.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.GONE);
            }
        });
    }

    private void hideNoMenuItems() {
        // Called only from the runnable in setupMeals, so it already runs on the UI thread.
        mNoMenuItems.setVisibility(View.GONE);
        mViewPager.setVisibility(View.VISIBLE);
    }

    private void setupMeals() {
        // Called from both the UI thread and the worker thread in update, so everything is posted;
        // each run groups the current items into meals and sets a fresh adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMeals = MealUtils.mealsFromMenuItems(mMenuItems);
                mAdapter = new MealPagerAdapter(getSupportFragmentManager(), mMeals);
                mViewPager.setAdapter(mAdapter);

                // Opens on lunch when the day has one; -1 means there is no lunch page, and the
                // current item is then left as the new adapter sets it.
                int position = mAdapter.getItemPosition(MealUtils.Meal.LUNCH);

                if (position != -1) {
                    // False jumps straight to the page without the scroll animation.
                    mViewPager.setCurrentItem(position, false);
                }

                hideProgressBar();
                hideNoMenuItems();
            }
        });
    }

    private void setupAllergenProfileAllergenIds() {
        mAllergenProfileAllergenIds = new ArrayList<>();

        AllergenProfile allergenProfile = null;

        // Stays -1 when there is neither a student nor stored credentials, and that value is still
        // passed to the profile lookup.
        long partyId = -1;

        if (mStudent != null) {
            partyId = mStudent.getPartyId();
        } else {
            Credentials credentials = Credentials.getCredentials();
            if (credentials != null) {
                partyId = credentials.getPartyId();
            }
        }

        allergenProfile = AllergenProfile.findByPartyId(partyId);

        // With no profile or no allergens, the list stays empty as set above.
        if (allergenProfile != null) {
            List<Allergen> allergens = allergenProfile.getAllergens();
            if (allergens != null) {
                setAllergenIdsFromAllergens(allergens);
            }
        }
    }

    private List<Menu> getMenusLocally() {
        School school = getUserController().getSchool();

        // Null when no school is set; showSelectMenuDialog treats null like an empty list.
        if (school != null) {
            return Menu.getMenusForSchool(school);
        }

        return null;
    }

    private void getMenusRemotely() {
        School school = getUserController().getSchool();
        if (school != null) {
            showProgressBar();

            // This operation is not kept in a field; its GetMenusResponse arrives in update like
            // the others.
            GetMenusOperation operation = new GetMenusOperation(MenuActivity.this);
            operation.attach(MenuActivity.this);
            operation.getMenus(school.getId().intValue());
        }
    }

    private void storeMenusLocally(List<Menu> menus) {
        for (Menu menu : menus) {
            menu.save();
        }
    }

    private List<MenuItem> getMenuItemsLocally(int dayOfWeek, int week) {
        if (mSelectedMenu != null) {
            return MenuItem.getMenuItems(mSelectedMenu.getId(), dayOfWeek, week);
        }

        return null;
    }

    /**
     * Unlike getMenuItemsLocally, these return an empty list rather than null when no menu is
     * selected.
     */
    private List<VariableStationDefinition> getVariableStationDefinitionsLocally(int week) {
        if (mSelectedMenu != null) {
            return VariableStationDefinition.getVariableStationDefinitions(mSelectedMenu.getId(), week);
        }

        return new ArrayList<>();
    }

    private List<ConceptDefinition> getConceptDefinitionsLocally(int dayOfWeek, int week) {
        if (mSelectedMenu != null) {
            return ConceptDefinition.getConceptDefinitions(mSelectedMenu.getId(), dayOfWeek, week);
        }

        return new ArrayList<>();
    }

    private void getMenuItemsRemotely(int week) {
        if (mSelectedMenu != null) {
            // The field guard keeps a single items request in flight; update clears it when any
            // response arrives.
            if (mGetMenuItemsOperation == null) {
                showProgressBar();

                mGetMenuItemsOperation = new GetMenuItemsOperation(MenuActivity.this);
                mGetMenuItemsOperation.attach(this);
                mGetMenuItemsOperation.getItems(false, mSelectedMenu, week);
            }
        }
    }

    private void storeMenuItemsLocally(List<MenuItem> menuItems) {
        // Runs on the worker thread started in update; a null list stores nothing.
        if (menuItems != null) {
            final List menuItemAllergenList = new ArrayList<>();
            final List allergenList = new ArrayList<>();
            final Set<Long> recipeIds = new HashSet<>();

            for (MenuItem item : menuItems) {
                if (item.getAllergens() != null) {
                    // Items that share a recipe share its rows: they are stored once, in place of
                    // the recipe's old rows.
                    if (recipeIds.add(item.getRecipeId())) {
                        // Set.add returns false for a repeat, so with items A and B both on recipe
                        // 7, only A deletes recipe 7's old rows and adds the new ones, while B
                        // adds just its allergens to allergenList.
                        SugarRecord.deleteAll(MenuItemAllergen.class, "RECIPE_ID=?", String.valueOf(item.getRecipeId()));
                        menuItemAllergenList.addAll(item.setupMenuItemAllergens());
                    }
                    allergenList.addAll(item.getAllergens());
                }
            }

            // Allergen join rows, then allergens, then the items themselves are each saved in one
            // transaction per list.
            SugarRecord.saveInTx(menuItemAllergenList);
            SugarRecord.saveInTx(allergenList);

            SugarRecord.saveInTx(menuItems);
        }
    }

    private void storeVariableStationDefinitionsLocally(List<VariableStationDefinition> variableStationDefinitions) {
        // Null lists from the response are skipped; the rows are tied to a menu by the MENU_ID the
        // update path deletes by.
        if (variableStationDefinitions != null) {
            SugarRecord.saveInTx(variableStationDefinitions);
        }
    }

    private void storeConceptDefinitionsLocally(List<ConceptDefinition> conceptDefinitions) {
        if (conceptDefinitions != null) {
            SugarRecord.saveInTx(conceptDefinitions);
        }
    }

    public void showSelectMenuDialog(boolean autoSelect) {
        // Local menus come first; with none, the remote fetch answers through update, which calls
        // back into the list overload with autoSelect true.
        List<Menu> menus = getMenusLocally();
        if (menus == null || menus.size() == 0) {
            getMenusRemotely();
        } else {
            showSelectMenuDialog(menus, autoSelect);
        }
    }

    public void showSelectMenuDialog(final List<Menu> menus, final boolean autoSelect) {
        // May be called from the worker thread in update, so the whole flow is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final SageSharedPreferences sharedPreferences = getSharedPreferences();

                // Any dialog already open is closed so only one is shown at a time.
                if (mSelectMenuDialog != null) {
                    mSelectMenuDialog.unShowDialog();
                }

                // With a single menu and autoSelect, the choice is saved where getSelectedMenu
                // looks: on the student if there is one, else under the parent or general
                // preference key, the general key holding the id as an int.
                if (menus.size() == 1 && autoSelect) {
                    if (mStudent != null) {
                        mStudent.setPreferredMenuId(menus.get(0).getId());
                        mStudent.save();
                    } else {
                        if (getUserController().isParent()) {
                            sharedPreferences.setParentMenuId(menus.get(0).getId());
                        } else {
                            sharedPreferences.setPreferredMenuId(menus.get(0).getId().intValue());
                        }
                        sharedPreferences.apply();
                    }

                    mSelectedMenu = menus.get(0);
                    dismissSelectMenuDialog();
                    setupMenuItems();
                } else {
                    // Reuse the previously selected menu if it is still in the list

                    if (mSelectedMenuIdCache != null) {
                        for (Menu menu : menus) {
                            if (menu.getId().longValue() == mSelectedMenuIdCache.longValue()) {
                                mSelectedMenu = menu;
                                mSelectedMenuIdCache = null;
                                setupMenuItems();
                                return;
                            }
                        }
                        // A cached id missing from the new list is dropped, and the user picks
                        // from the dialog instead.
                        mSelectedMenuIdCache = null;
                    }

                    // The listener saves the choice the same way as auto-selection before loading
                    // the day's items.
                    mSelectMenuDialog = new SelectMenuDialog(MenuActivity.this, menus, new SelectMenuDialog.OnSelectMenuListener() {
                        @Override
                        public void onMenuSelected(Menu menu) {

                            if (mStudent != null) {
                                mStudent.setPreferredMenuId(menu.getId());
                                mStudent.save();
                            } else {
                                if (getUserController().isParent()) {
                                    sharedPreferences.setParentMenuId(menu.getId());
                                } else {
                                    sharedPreferences.setPreferredMenuId(menu.getId().intValue());
                                }
                                sharedPreferences.apply();
                            }

                            mSelectedMenu = menu;
                            dismissSelectMenuDialog();
                            setupMenuItems();
                        }
                    });
                    mSelectMenuDialog.showDialog();
                }
            }
        });
    }

    public void dismissSelectMenuDialog() {
        if (mSelectMenuDialog != null) {
            mSelectMenuDialog.unShowDialog();
        }
    }

    private void rotateDropDownBtn(float from, float to) {
        // The pivot is the view's centre, so the arrow turns in place.
        float pivotX = mDropDownBtn.getWidth() / 2;
        float pivotY = mDropDownBtn.getHeight() / 2;
        RotateAnimation animation = new RotateAnimation(
                from,
                to,
                pivotX,
                pivotY);
        // FillAfter keeps the arrow at the end angle once the 166 ms animation ends, so the next
        // click starts from where it stopped.
        animation.setFillAfter(true);
        animation.setDuration(166L);
        mDropDownBtn.startAnimation(animation);
    }

    private void setMonthTitle() {
        if (mSelectedDate != null) {
            // Joda-Time pattern: full month name, two-digit day, a comma with no space, then the
            // four-digit year.
            mCalendarMonthTitle.setText(mSelectedDate.toString("MMMM dd,yyyy"));
        }
    }

    private void setAllergenIdsFromAllergens(List<Allergen> allergens) {
        // Contents are replaced rather than appended, and each Long id is narrowed to an int.
        if (mAllergenProfileAllergenIds != null) {
            mAllergenProfileAllergenIds.clear();
        } else {
            mAllergenProfileAllergenIds = new ArrayList<>();
        }

        if (allergens.size() > 0) {
            for (Allergen allergen : allergens) {
                mAllergenProfileAllergenIds.add(allergen.getId().intValue());
            }
        }
    }
}
