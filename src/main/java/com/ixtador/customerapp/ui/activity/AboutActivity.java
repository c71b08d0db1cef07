/*
 * Shows the About screen: a toolbar tied to the navigation drawer and a two-page tab strip.
 * onCreate sets the layout, the toolbar title and the NavController, then gives the ViewPager an
 * AboutPagerAdapter. It then links the TabLayout to the pager, and the tabs take their labels from
 * getPageTitle. A back press goes to NavController first and reaches the default handling only
 * when NavController does not consume it.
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
import com.ixtador.customerapp.ui.fragment.SageApproachFragment;
import com.ixtador.customerapp.ui.fragment.SageProgramsFragment;

/**
 * The drawer's About screen: tabs with the approach tiles and the program tiles, each tile opening
 * its own screen.
 */
public class AboutActivity extends BaseActivity {

    private NavController mNavController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.title_activity_about));
        }
        // onBackPressed relies on this field, so it must be set here in onCreate; the controller
        // works on the same toolbar.
        mNavController = new NavController(this, toolbar);

        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the theme's
        // status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new AboutPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }

    @Override
    public void onBackPressed() {
        // NavController returns true when it has handled the back press; only false lets the
        // screen close.
        if (!mNavController.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Static so the adapter holds no reference to the activity. A FragmentStatePagerAdapter
     * creates pages on demand and may destroy them and rebuild them from saved state.
     */
    private static class AboutPagerAdapter extends FragmentStatePagerAdapter {

        AboutPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 1 is Programs and any other position is Approach; since getCount is 2, only
            // positions 0 and 1 occur.
            if (position == 1) {
                return SageProgramsFragment.newInstance();
            }
            return SageApproachFragment.newInstance();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These labels must stay in step with getItem: 0 is Approach and 1 is Programs.
            return (position == 1) ? "Programs" : "Approach";
        }
    }
}
