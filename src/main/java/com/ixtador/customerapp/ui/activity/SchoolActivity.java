/*
 * Shows three tabs for the current school: info, news and calendar, with a toolbar shared with the
 * navigation controller. When another school is chosen, onSchoolChanged refreshes the controller
 * and installs a new pager adapter. The new adapter makes all three tabs build their fragments
 * again for that school. A back press goes to the navigation controller first; the activity
 * handles it only when the controller declines.
 */
package com.ixtador.customerapp.ui.activity;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.ui.NavController;
import com.ixtador.customerapp.ui.fragment.SchoolCalendarFragment;
import com.ixtador.customerapp.ui.fragment.SchoolInfoFragment;
import com.ixtador.customerapp.ui.fragment.SchoolNewsFragment;

/**
 * The drawer's Location screen: tabs with the current school's info, its news and its calendar.
 */
public class SchoolActivity extends BaseActivity {

    /**
     * Created in onCreate and used by onBackPressed and onSchoolChanged, so both must run after
     * onCreate.
     */
    private NavController mNavController;
    /**
     * Kept so setupPager can install a fresh adapter each time the school changes.
     */
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.title_activity_school));
        }
        // Built after setSupportActionBar so it gets the toolbar that is already the action bar.
        mNavController = new NavController(this, toolbar);

        // The status bar color can only be set from API 21 on; older devices keep the theme's
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // The pager gets its adapter before the tab strip is linked, so the tabs can read the page
        // titles.
        setupPager();
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onBackPressed() {
        // A false result means the controller did nothing with the press, so the default back
        // behavior runs.
        if (!mNavController.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Called by SchoolInfoFragment after another school was picked: the drawer and every tab are
     * rebuilt for the new school.
     */
    public void onSchoolChanged() {
        // The controller is refreshed first, then the pager rebuilt, so both show the newly picked
        // school.
        mNavController.refresh();
        setupPager();
    }

    private void setupPager() {
        // A new adapter holds no fragments of its own, so each visible tab is created again
        // through getItem. The tab strip was linked with setupWithViewPager, so it follows the
        // adapter swap.
        mViewPager.setAdapter(new SchoolPagerAdapter(getSupportFragmentManager()));
    }

    /**
     * Positions run 0 to 2, as getCount gives; getItem and getPageTitle must agree on which tab is
     * at each position.
     */
    private static class SchoolPagerAdapter extends FragmentStatePagerAdapter {

        SchoolPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 falls to the default case, so the info tab is first and is shown on
            // opening.
            switch (position) {
                case 1:
                    return SchoolNewsFragment.newInstance();
                case 2:
                    return SchoolCalendarFragment.newInstance();
                default:
                    return SchoolInfoFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            // Raising this needs a new case in both getItem and getPageTitle, or the extra pages
            // repeat the info tab.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow getItem's order: 0 is Info, 1 News, 2 Calendar.
            switch (position) {
                case 1:
                    return "News";
                case 2:
                    return "Calendar";
                default:
                    return "Info";
            }
        }
    }
}
