/*
 * Shows the stored meal plan for one calendar day, split by meal across a ViewPager. The day
 * starts as today and changes through onDateChanged. Each change runs setupPlanMenuItemList(),
 * which picks a menu and party id from the active child (for parent accounts) or from the
 * preferred menu and credentials. It starts a single MenuPlanOperation fetch, then filters the
 * stored PlanMenuItems to the menu week and weekday and builds stations and meals for the pager
 * adapter. When the fetch answers, update() replaces the student's stored plan items and rebuilds
 * the list. Tapping the toolbar collapses or expands the calendar and rotates the drop-down arrow.
 */
package com.ixtador.customerapp.ui.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.LruCache;
import androidx.viewpager.widget.ViewPager;

import com.ixtador.calendarview.CalendarView;
import com.orm.SugarRecord;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.Credentials;
import com.ixtador.customerapp.datamodel.Menu;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.PlanMenuItem;
import com.ixtador.customerapp.datamodel.StationGroup;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.network.networkmodel.getmenuitems.GetMenuItemsResponse;
import com.ixtador.customerapp.network.networkmodel.menuplan.MenuPlanResponse;
import com.ixtador.customerapp.operations.MenuPlanOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.NavController;
import com.ixtador.customerapp.ui.adapter.MenuPlanningPagerAdapter;
import com.ixtador.customerapp.utils.DateUtils;
import com.ixtador.customerapp.utils.DotColorUtils;
import com.ixtador.customerapp.utils.MealUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.LocalDate;

public class MenuPlanningActivity extends BaseActivity implements CalendarView.OnDateChangedListener,
        OperationObserver {
    private CalendarView mCalendarView;
    private SageSharedPreferences mPrefs;
    /**
     * Rebuilt on every setupPlanMenuItemList() call and exposed through getStations().
     */
    private List<StationGroup> mStations;
    private List<MealUtils.Meal> mMeals;
    private ViewPager mViewPager;
    private MenuPlanningPagerAdapter mAdapter;
    /**
     * Kept after its answer so the plan is fetched once per screen, not on every date change.
     */
    private MenuPlanOperation mMenuPlanOperation;

    private NavController mNavController;

    /**
     * Created on the first setup and kept for the life of the activity; with the default sizeOf
     * its limit counts entries.
     */
    private LruCache<DotColorUtils.DotColor, Bitmap> mBitmapCache;
    private ImageView mDropDownBtn;
    private TextView mCalendarMonthTitle;

    /**
     * Starts false, matching a calendar that is expanded at first.
     */
    private boolean mCalendarClosed = false;

    private int mDay;
    /**
     * Zero-based like java.util.Calendar, so January is 0.
     */
    private int mMonth;
    private int mYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_planning);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
        }
        if(toolbar!=null){
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow turns back from 180 to 0 when the calendar reopens and from 0 to
                    // 180 when it closes; the flag flips only after the direction is chosen.
                    if (mCalendarClosed) {
                        rotateBtn(180, 0);
                    }else{
                        rotateBtn(0, 180);
                    }
                    mCalendarClosed = !mCalendarClosed;
                    mCalendarView.toggleState();
                }
            });
        }
        mNavController = new NavController(this, toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mDropDownBtn = (ImageView) findViewById(R.id.drop_down_btn);
        mCalendarMonthTitle = (TextView) findViewById(R.id.toolbar_title);
        mCalendarView = (CalendarView) findViewById(R.id.calendar_view);
        if (mCalendarView != null) {
            mCalendarView.setOnDateChangedListener(this);
        }



        mPrefs = getSharedPreferences();

        // The first screen shows today's plan until the calendar reports a date.
        Calendar today = Calendar.getInstance();
        mMonth = today.get(Calendar.MONTH);
        mDay = today.get(Calendar.DAY_OF_MONTH);
        mYear = today.get(Calendar.YEAR);

        setupPlanMenuItemList();
    }

    @Override
    public void onBackPressed() {
        if(!mNavController.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDateChanged(LocalDate date) {
        String title = mCalendarView.getTitle();
        mCalendarMonthTitle.setText(title != null ? title : "");
        // LocalDate months are 1-based, Calendar months are 0-based
        mMonth = date.getMonthOfYear() - 1;
        mDay = date.getDayOfMonth();
        mYear = date.getYear();

        setupPlanMenuItemList();
    }

    @Override
    public void update(Object data) {
        // The operation is detached but kept non-null, so later rebuilds read stored items instead
        // of fetching again.
        mMenuPlanOperation.detach(this);
        if (data == null) {
            // On failure the stored plan is left untouched, and the screen keeps what it built
            // from earlier stored items.
            showErrorAlert("Unable to get the menu plan");
        } else if (((MenuPlanResponse) data).error) {
            showErrorAlert(((MenuPlanResponse) data).reason);
        } else {
            // The plan replaces the student's stored plan items, and the items it names are stored
            // with them.
            List<MenuItem> items = ((MenuPlanResponse) data).items;
            long studentId = mPrefs.getCurrentActiveChildId();
            // The student's old plan rows are removed even when the response holds no items, so an
            // empty plan clears the day.
            PlanMenuItem.deleteAll(PlanMenuItem.class, "STUDENT_ID = ?", String.valueOf(studentId));
            List<PlanMenuItem> planMenuItems = new ArrayList<>();
            for (MenuItem item : items) {
                // MenuItem.save also stores the item's allergens.
                item.save();
                PlanMenuItem planMenuItem = new PlanMenuItem();
                // getId() is read after save(), so the link uses the item's stored row id.
                planMenuItem.setMenuItemId(item.getId());
                planMenuItem.setStudentId(studentId);
                planMenuItems.add(planMenuItem);
            }
            // All link rows are written in one transaction.
            SugarRecord.saveInTx(planMenuItems);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupPlanMenuItemList();
                }
            });
        }
    }

    public List<StationGroup> getStations() {
        return mStations;
    }

    public LruCache<DotColorUtils.DotColor, Bitmap> getBitmapCache() {
        return mBitmapCache;
    }

    // Private methods

    private void setupPlanMenuItemList() {
        // The active child id also selects which stored plan items are read for non-parent
        // accounts.
        long activeChildId = mPrefs.getCurrentActiveChildId();
        String accountType = mPrefs.getAccountType();
        Menu menu = null;
        long partyId = -1;

        // A null account type takes the non-parent branch.
        if(accountType != null && accountType.equals("parent")) {
            // we're a parent
            Student student = Student.findById(Student.class, activeChildId);
            if(student != null) {
                menu = student.getPreferredMenu();
                partyId = student.getPartyId();
            }
        } else {
            long prefMenuId = mPrefs.getPreferredMenuId();
            menu = Menu.findById(Menu.class, prefMenuId);
            partyId = Credentials.getCredentials().getPartyId();
        }

        // With no menu there is no fetch and no rebuild, and the pager keeps its previous adapter.
        if (menu == null) {
            return;
        }

        if (mMenuPlanOperation == null) {
            mMenuPlanOperation = new MenuPlanOperation(this);
            mMenuPlanOperation.attach(this);
            mMenuPlanOperation.menuPlan((int) partyId, menu.getId());
        }

        Calendar c = Calendar.getInstance();
        // Only year, month and day are set; the time of day stays from getInstance(), and mMonth
        // is zero-based as Calendar expects.
        c.set(mYear, mMonth, mDay);

        // The week is computed relative to the menu's first date and is matched against each
        // item's week in getMenuItemsInPlan.
        int week = DateUtils.getWeekForDate(menu.getMenuFirstDate(), mMonth, mDay, mYear);
        int day = DateUtils.convertDayToSageDay(c);

        List<PlanMenuItem> planMenuItems = PlanMenuItem.getPlanMenuItems(activeChildId);
        List<MenuItem> menuItems = getMenuItemsInPlan(planMenuItems, week, day);
        // The filtered items are wrapped in a response with empty definition and offering lists,
        // so the grouping helpers used for server responses can build stations and meals from
        // them.
        GetMenuItemsResponse response = new GetMenuItemsResponse();
        response.items = menuItems;
        response.conceptDefinitions = new ArrayList<>();
        response.dailyOfferings = new ArrayList<>();
        response.variableStationDefinitions = new ArrayList<>();

        mStations = StationGroup.buildGroupsFromResponse(response);
        mMeals = MealUtils.mealsAvailableFromResponse(response);


        if(mBitmapCache == null) {
            final int KB_PER_CACHE = 1024;
            mBitmapCache = new LruCache<>(KB_PER_CACHE * 1024);
        }

        // A new adapter is built on each rebuild, so the pages reflect the latest mMeals.
        mAdapter = new MenuPlanningPagerAdapter(getSupportFragmentManager(), mMeals);
        mViewPager.setAdapter(mAdapter);
    }

    private List<MenuItem> getMenuItemsInPlan(List<PlanMenuItem> planMenuItems, int week, int day) {
        List<MenuItem> ret = new ArrayList<>();
        for(PlanMenuItem planMenuItem : planMenuItems) {
            MenuItem menuItem = planMenuItem.getMenuItem();
            // Plan rows whose menu item cannot be resolved are skipped, and an item is kept only
            // when both its week and its day match.
            if(menuItem != null
                    && menuItem.getWeek() == week && menuItem.getDay() == day) {
                ret.add(menuItem);
            }
        }

        return ret;
    }


    private void rotateBtn(float from, float to) {
        // This constructor takes absolute pixel pivots, so the arrow turns about its center;
        // before layout the width and height are 0.
        int pivotX = mDropDownBtn.getWidth() / 2;
        int pivotY = mDropDownBtn.getHeight() / 2;
        RotateAnimation rotate = new RotateAnimation(from, to, pivotX, pivotY);
        // fillAfter keeps the arrow at its final angle once the 166 ms animation ends.
        rotate.setFillAfter(true);
        rotate.setDuration(166);
        mDropDownBtn.startAnimation(rotate);
    }
}
