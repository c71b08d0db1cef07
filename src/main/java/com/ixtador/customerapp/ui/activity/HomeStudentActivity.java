package com.ixtador.customerapp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.ui.NavController;
import com.ixtador.customerapp.ui.adapter.CardAlertAdapter;
import com.ixtador.customerapp.ui.adapter.HomeStudentPagerAdapter;
import com.ixtador.customerapp.ui.controller.HomeStudentAlertsController;

/**
 * The home screen of a student, and of a parent viewing one child: today's alert cards above the
 * Favorites and Featured Items tabs.
 */
public class HomeStudentActivity extends BaseActivity {

    /**
     * The tab to open: 0 Favorites (the default), 1 Featured Items.
     */
    public static final String EXTRA_TAB = "extra_tab";

    private NavController mNavController;

    /**
     * Told when an item is favorited or un-favorited on one tab, so every tab can reload.
     */
    public interface FavoritesChangeListener {
        void onFavoritesChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_student);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Built after the toolbar becomes the action bar, since the controller is given that
        // toolbar.
        mNavController = new NavController(this, toolbar);

        // The controller gives no adapter when there is no alert, and the list stays hidden.
        CardAlertAdapter alertAdapter = new HomeStudentAlertsController(this).getAdapter();
        if (alertAdapter != null) {
            ListView alerts = findViewById(R.id.alerts_list);
            alerts.setAdapter(alertAdapter);
            alerts.setVisibility(View.VISIBLE);
        }

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new HomeStudentPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        // Set after the tabs are linked so the selected tab follows; with no extra the Favorites
        // tab opens.
        viewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_TAB, 0));
    }

    @Override
    public void onBackPressed() {
        if (!mNavController.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
