/*
 * Sets up a parent's home screen: the toolbar becomes the action bar and gets a NavController, and
 * HomeParentPagerAdapter drives a view pager whose pages become tabs through setupWithViewPager.
 * Back presses go to the NavController first and reach the default handling only when it declines.
 */
package com.ixtador.customerapp.ui.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.ui.NavController;
import com.ixtador.customerapp.ui.adapter.HomeParentPagerAdapter;

/**
 * The home screen of a parent with no child selected: the Your Children and Recommendations tabs.
 */
public class HomeParentActivity extends BaseActivity {

    private NavController mNavController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_parent);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mNavController = new NavController(this, toolbar);

        ViewPager viewPager = findViewById(R.id.view_pager);
        // The support fragment manager is passed so the pager's pages live as fragments of this
        // activity.
        viewPager.setAdapter(new HomeParentPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onBackPressed() {
        if (!mNavController.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
