/*
 * Shows three swipeable tabs: balance, transactions and web portal, with a toolbar shared with the
 * navigation controller. The pager adapter builds each tab's fragment on demand, and the tab strip
 * takes its labels from the adapter's page titles. A back press goes to the navigation controller
 * first; the activity handles it only when the controller declines.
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
import com.ixtador.customerapp.ui.fragment.MKSBalanceFragment;
import com.ixtador.customerapp.ui.fragment.MKSTransactionsFragment;
import com.ixtador.customerapp.ui.fragment.MKSWebPortalFragment;

/**
 * The drawer's MyKidsSpending screen (also opened from the low-balance notification): tabs with
 * the active child's balance, its transactions and the MyKidsSpending web portal.
 */
public class MKSActivity extends BaseActivity {

    /**
     * Created in onCreate and asked first on every back press.
     */
    private NavController mNavController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mks);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.title_activity_mks));
        }
        // Built after setSupportActionBar so it gets the toolbar that is already the action bar.
        mNavController = new NavController(this, toolbar);

        // The status bar color can only be set from API 21 on; older devices keep the theme's
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter is attached before setupWithViewPager so the tab strip has titles to read
        // from the start.
        viewPager.setAdapter(new MKSPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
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
     * Positions run 0 to 2, as getCount gives; getItem and getPageTitle must agree on which tab is
     * at each position.
     */
    private static class MKSPagerAdapter extends FragmentStatePagerAdapter {

        MKSPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 falls to the default case, so the balance tab is the first one and the
            // one shown on opening.
            switch (position) {
                case 1:
                    return MKSTransactionsFragment.newInstance();
                case 2:
                    return MKSWebPortalFragment.newInstance();
                default:
                    return MKSBalanceFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            // Raising this needs a new case in both getItem and getPageTitle, or the extra pages
            // repeat the balance tab.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow getItem's order: 0 is Balance, 1 Transactions, 2 Web Portal.
            switch (position) {
                case 1:
                    return "Transactions";
                case 2:
                    return "Web Portal";
                default:
                    return "Balance";
            }
        }
    }
}
