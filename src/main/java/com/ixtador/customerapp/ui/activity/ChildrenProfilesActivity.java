/*
 * Hosts a two-tab pager for a parent's children. A fragment pager adapter fills the pager, and
 * setupWithViewPager links it to the tab layout, which takes its tab labels from the adapter's
 * page titles. A NavController bound to the toolbar gets each back press first, and the activity
 * goes back itself only when the controller declines.
 */
package com.ixtador.customerapp.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.ui.NavController;
import com.ixtador.customerapp.ui.fragment.AddChildFragment;
import com.ixtador.customerapp.ui.fragment.ViewChildrenFragment;

/**
 * The parent's children: one tab lists them (a tap opens ManageStudentActivity), the other adds a
 * child, either a new account or an existing student.
 */
public class ChildrenProfilesActivity extends BaseActivity {

    private NavController mNavController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_children_profiles);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Children's Profiles");
        }
        // Kept in a field because onBackPressed consults it on every back press.
        mNavController = new NavController(this, toolbar);

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new ChildrenProfilesPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onBackPressed() {
        // False means the controller did not handle the press, so the default back handling runs.
        if (!mNavController.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Page 0 lists the children and page 1 adds one.
     */
    private static class ChildrenProfilesPagerAdapter extends FragmentPagerAdapter {

        ChildrenProfilesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 yields the add-child page; getCount limits positions to 0
            // and 1.
            if (position == 0) {
                return ViewChildrenFragment.newInstance();
            }
            return AddChildFragment.newInstance();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These fixed strings become the tab labels through setupWithViewPager.
            return (position == 0) ? "Your Children" : "Add Child";
        }
    }
}
