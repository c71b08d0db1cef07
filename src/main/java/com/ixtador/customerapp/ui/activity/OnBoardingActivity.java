/*
 * Steps through three pages with a Continue button: welcome, approach, then programs. Continue
 * moves one page forward until the last page. On the last page it stores the completion flag in
 * the shared preferences, opens the home screen and closes itself, so back does not return here.
 */
package com.ixtador.customerapp.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.fragment.SageApproachFragment;
import com.ixtador.customerapp.ui.fragment.SageProgramsFragment;
import com.ixtador.customerapp.ui.fragment.WelcomeFragment;

/**
 * Shown once after sign-up: the welcome page, the approach and the programs. Continue on the last
 * page marks the on-boarding complete and opens the home screen.
 */
public class OnBoardingActivity extends BaseActivity {

    /**
     * Kept as a field because the Continue listener reads and moves the current page.
     */
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);

        mPager = (ViewPager) findViewById(R.id.on_boarding_pager);
        // Each page's fragment is built on demand; the pages are fixed and never change.
        mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 2 and any higher position fall to the default case, which shows the
                // programs page.
                switch (position) {
                    case 0:
                        return WelcomeFragment.newInstance();
                    case 1:
                        return SageApproachFragment.newInstance();
                    default:
                        return SageProgramsFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                // The Continue handler reads this count, so the last page is found without
                // repeating the number there.
                return 3;
            }
        });

        findViewById(R.id.continue_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3 pages the last index is 2: on pages 0 and 1 Continue advances, and on
                // page 2 it finishes on-boarding.
                if (mPager.getCurrentItem() < mPager.getAdapter().getCount() - 1) {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                } else {
                    // The flag is set first and then apply is called, so the completion is stored
                    // before the home screen opens.
                    SageSharedPreferences prefs = getSharedPreferences();
                    prefs.setOnBoardingComplete();
                    prefs.apply();
                    startHomeActivity(true);
                    // Finishing removes this screen from the back stack, so back from home does
                    // not show on-boarding again.
                    finish();
                }
            }
        });
    }
}
