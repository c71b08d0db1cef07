/*
 * Shows a fixed information page under a toolbar titled for scratch cooking, with the up arrow
 * enabled.
 */
package com.ixtador.customerapp.ui.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.ixtador.customerapp.R;

/**
 * The scratch cooking screen, opened from its tile on the approach tab.
 */
public class ScratchCookingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same generic info page layout as the other tile screens; only the toolbar title
        // set below differs.
        setContentView(R.layout.activity_info_page);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.title_activity_scratch_cooking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
